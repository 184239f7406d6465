/*
 * A Realm row holding one keyword id; with no @PrimaryKey, several rows may hold the same id.
 */
package nl.brabetor.app.realmModel;

import io.realm.RealmObject;

/**
 * A followed product keyword.
 */
public class FavoriteKeywordsIdRealm extends RealmObject {
    private int id;

    public FavoriteKeywordsIdRealm() {
    }

    public FavoriteKeywordsIdRealm(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
