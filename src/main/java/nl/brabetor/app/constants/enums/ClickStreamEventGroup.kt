/*
 * Holds one event group constant, LOCATION_POPUP, with its hyphenated string in value.
 */
package nl.brabetor.app.constants.enums

enum class ClickStreamEventGroup(val value: String) {
    LOCATION_POPUP("location-popup")
}
