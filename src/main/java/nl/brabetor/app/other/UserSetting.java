/*
 * Names the user settings as a fixed set of enum constants.
 */
package nl.brabetor.app.other;

public enum UserSetting {
    MY_LOCATION,
    DISTANCE,
    LOCATION_AUTO_DETECT,
    NOTIFICATIONS,
    REMOVE_ACCOUNT
}
