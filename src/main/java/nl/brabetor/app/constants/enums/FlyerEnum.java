package nl.brabetor.app.constants.enums;

/**
 * Snack-bar messages of a favourite change. The shown texts come from the translations; the value
 * is the fallback.
 */
public enum FlyerEnum {
    ALS_FAVORIET("Added to your favourites"),
    VERVIJDER_favoriet("Removed from your favourites");

    private final String value;

    FlyerEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
