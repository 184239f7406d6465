package nl.brabetor.app.dataModel;

import java.io.Serializable;

/**
 * A point on the map. Stored with Gson under the field names "lat" and "lon", and carried in
 * intents inside ModelLocationSettings, hence Serializable.
 */
public class LocationPointModel implements Serializable {
    public double lat;
    public double lon;

    public LocationPointModel(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
