package nl.brabetor.app.constants;

public class Config {
    /** Page size of grid and list paging. */
    public static final int DISCOVER_LIMIT = 20;
}
