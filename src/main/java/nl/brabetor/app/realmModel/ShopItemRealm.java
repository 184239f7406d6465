package nl.brabetor.app.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A shopping-list entry, keyed by its offer id (or its own id for a typed-in item), with the
 * amount and whether it is marked done.
 */
public class ShopItemRealm extends RealmObject {
    @PrimaryKey
    private int id;
    private int count;
    private boolean completed;

    public ShopItemRealm() {
    }

    public ShopItemRealm(int id, int count, boolean completed) {
        this.id = id;
        this.count = count;
        this.completed = completed;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public boolean isCompleted() {
        return completed;
    }
}
