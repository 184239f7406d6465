package nl.brabetor.app.dataModel;

import java.io.Serializable;

/**
 * The user's place: a city (name, slug, province), a point and a range in km, and how it was
 * chosen (one of SettingsLocation.SELECTION_TYPE_*). A null range keeps the stored range.
 */
public class ModelLocationSettings implements Serializable {
    /** Intent extra under which location screens take and return these settings. */
    public static final String TagModelLocationSettings = "model_location_settings";

    public String cityName;
    public String slug;
    public String selectType;
    public String province;
    public LocationPointModel latLon;
    public Integer range;
}
