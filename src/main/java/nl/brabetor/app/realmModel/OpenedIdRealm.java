package nl.brabetor.app.realmModel;

import io.realm.RealmObject;

/**
 * An item the user has opened: its type ("flyer" or "offer") and id.
 */
public class OpenedIdRealm extends RealmObject {
    private String type;
    private int id;

    public OpenedIdRealm() {
    }

    public OpenedIdRealm(String type, int id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
