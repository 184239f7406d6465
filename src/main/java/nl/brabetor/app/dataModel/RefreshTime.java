package nl.brabetor.app.dataModel;

import io.realm.RealmObject;

/**
 * When the app's data were last refreshed (epoch ms); a Realm row.
 */
public class RefreshTime extends RealmObject {
    private long refreshTime;

    public long getRefreshTime() {
        return refreshTime;
    }
}
