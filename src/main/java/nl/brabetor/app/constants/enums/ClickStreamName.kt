/*
 * Lists event names with their hyphenated string forms and maps short sorting aliases onto the
 * SORT_ constants. Only getSortingNameForAlias does that mapping, and it expects the alias without
 * the "sort-" prefix.
 */
package nl.brabetor.app.constants.enums

enum class ClickStreamName(val value: String) {
    VIEW_OFFER("view-offer"),
    STORY_LINK("story-link"),
    VIEW_PAGE_INDEX("view-page-index"),
    VIEW_OFFERS("view-offers"),
    SHARE_FLYER("share-flyer"),
    LOCATION_POPUP("location-popup"),
    LOCATION_SCREEN("location-screen"),
    CLOSE_POPUP("close-popup"),
    USE_MY_CURRENT_LOCATION("use-my-current-location"),
    USE_CITY_LOCATION("use-city-location"),
    SETTINGS_SCREEN("settings-screen"),
    SUGGEST("suggest"),
    FILTER_BTN_CLICK("filter-btn-click"),
    SORT_NEWEST("sort-newest"),
    SORT_POPULAR("sort-popular"),
    SORT_RELEVANCE("sort-relevance"),
    SORT_SPOTLIGHT("sort-spotlight"),
    SORT_ALMOST_EXPIRED("sort-almost-expired"),
    SORT_LOWEST_PRICE("sort-lowest-price"),
    SORT_HIGHEST_DISCOUNT("sort-highest-discount")
    /**
     * The semicolon ends the constant list; Kotlin requires it because the companion object
     * follows.
     */
    ;

    companion object {
        /**
         * Matches the alias exactly and case-sensitively against seven short forms. For example,
         * "lowest-price" gives SORT_LOWEST_PRICE, whose value is "sort-lowest-price". Passing a
         * full value such as "sort-newest", or any other unknown string, throws
         * IllegalArgumentException, so callers may only pass the listed aliases.
         */
        fun getSortingNameForAlias(alias: String): ClickStreamName {
            return when (alias) {
                "newest" -> SORT_NEWEST
                "spotlight" -> SORT_SPOTLIGHT
                "lowest-price" -> SORT_LOWEST_PRICE
                "popular" -> SORT_POPULAR
                "almost-expired" -> SORT_ALMOST_EXPIRED
                "highest-discount" -> SORT_HIGHEST_DISCOUNT
                "relevance" -> SORT_RELEVANCE
                else -> throw IllegalArgumentException("Invalid sorting name: $alias")
            }
        }
    }
}
