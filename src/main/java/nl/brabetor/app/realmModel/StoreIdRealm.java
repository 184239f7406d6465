package nl.brabetor.app.realmModel;

import io.realm.RealmObject;

/**
 * A favourite store. Not keyed by id: duplicate rows can exist and RealmDataService.getFavoriteStoreIds removes them.
 */
public class StoreIdRealm extends RealmObject {
    private int id;

    public StoreIdRealm() {
    }

    public StoreIdRealm(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
