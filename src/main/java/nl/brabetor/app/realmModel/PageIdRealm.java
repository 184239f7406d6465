package nl.brabetor.app.realmModel;

import io.realm.RealmObject;

/**
 * A saved flyer page, by page id.
 */
public class PageIdRealm extends RealmObject {
    private int id;
}
