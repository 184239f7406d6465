/*
 * Request codes that tell onActivityResult which screen returned a result; all six values are
 * distinct.
 */
package nl.brabetor.app.constants;

public class RequestCodes {
    public static int OPEN_LOCATIONS_CODE = 5011;
    public static int WELCOME_CODE = 5010;
    public static int SORT_LIST_CODE = 5012;
    public static int WELCOME_CODE_FOR_FAVORITES = 5013;
    public static int OPEN_CITIES_LIST = 5014;
    public static int OPEN_LOCATION_DISTANCE = 5015;
}
