/*
 * Gson model of a city list: items holds City entries, each with a name, a slug, a province and an
 * optional Gps point. Only Gson sets the fields, so they hold what the JSON gave. A missing key
 * leaves objects null and coordinates at 0.0.
 */
package nl.brabetor.app.dataModel.modelCityes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of cities (popular ones, or the hits of a city search).
 */
public class Response {
    @SerializedName("items")
    private List<City> items;

    /**
     * Null when the JSON had no "items" key.
     */
    public List<City> getItems() {
        return items;
    }

    public static class City {
        @SerializedName("name")
        private String name;
        @SerializedName("slug")
        private String slug;
        @SerializedName("province")
        private String province;
        /** Null for a city without a known point. */
        @SerializedName("gps")
        private Gps gps;

        public String getName() {
            return name;
        }

        public String getSlug() {
            return slug;
        }

        public String getProvince() {
            return province;
        }

        public Gps getGps() {
            return gps;
        }
    }

    /**
     * A missing coordinate reads as 0.0, so test City.getGps() for null rather than testing these
     * numbers.
     */
    public static class Gps {
        @SerializedName("lat")
        private double lat;
        @SerializedName("lon")
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
