/*
 * Gson-mapped application properties holding the country, default locale and default city. The
 * getters fall back to fixed coordinates, a fixed name and a fixed slug whenever the default city
 * is absent, or, for the coordinates, when its gps object is absent. Callers therefore always
 * receive a value.
 */
package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

public class AppProps {

    @SerializedName("country")
    Country country;

    @SerializedName("default_locale")
    String defaultLocale;

    @SerializedName("default_city")
    private City defaultCity;

    public double getDefaultLatitude() {
        return defaultCity != null && defaultCity.location != null ? defaultCity.location.latitude : -33.928992;
    }

    public double getDefaultLongitude() {
        return defaultCity != null && defaultCity.location != null ? defaultCity.location.longitude : 18.41739;
    }

    public String getCity() {
        return defaultCity != null ? defaultCity.name : "Cape Town";
    }

    public String getSlug ()
    {
        return defaultCity != null ? defaultCity.slug : "cape-town";
    }

    /**
     * Compares constant literals only, so the result never depends on loaded data.
     */
    public static boolean locationIsMandatory() {
        return "ZA-".equals("DE-") ||
                "ZA-".equals("PL-") ||
                "ZA-".equals("AT-") ||
                "ZA-".equals("FR-") ||
                "ZA-".equals("ES-") ||
                "ZA-".equals("IT-") ||
                "ZA-".equals("AU-");
    }

    /**
     * Overwrites the loaded default city's name in place and needs defaultCity to be present;
     * mockSlug does the same for the slug.
     */
    public void mockCity(String city) {
        defaultCity.name = city;
    }

    public void mockSlug(String slug) {
        defaultCity.slug = slug;
    }

    /**
     * Nested shapes mirror the JSON objects under default_city, gps and country.
     */
    static class City {
        @SerializedName("id")
        int id;

        @SerializedName("slug")
        String slug;

        @SerializedName("name")
        String name;

        @SerializedName("country_code")
        String countryCode;

        @SerializedName("gps")
        Location location;
    }

    static class Location {
        @SerializedName("_type")
        String type;
        @SerializedName("lat")
        double latitude;
        @SerializedName("lon")
        double longitude;
    }

    static class Country {
        @SerializedName("code")
        String code;
        @SerializedName("name")
        String name;
    }
}
