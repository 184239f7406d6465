package nl.brabetor.app.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A search-history entry: a query and when it was last searched (epoch ms).
 */
public class SearchSuggestionRealmModel extends RealmObject {
    @PrimaryKey
    private String name;
    private long savedAt;

    public SearchSuggestionRealmModel() {
    }

    public SearchSuggestionRealmModel(String name, long savedAt) {
        this.name = name;
        this.savedAt = savedAt;
    }

    public String getName() {
        return name;
    }
}
