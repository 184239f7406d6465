package nl.brabetor.app.realmModel;

import io.realm.RealmObject;

/**
 * The last translations answer as JSON. There is only ever one row.
 */
public class TranslationRealmModel extends RealmObject {
    private String translationJson;

    public TranslationRealmModel() {
    }

    public TranslationRealmModel(String translationJson) {
        this.translationJson = translationJson;
    }

    public String getTranslationJson() {
        return translationJson;
    }
}
