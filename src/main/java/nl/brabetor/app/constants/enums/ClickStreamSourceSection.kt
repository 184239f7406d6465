/*
 * Lists source sections as enum constants, each with a hyphenated string in stringValue, and
 * builds section strings from category and search bar aliases. Both companion helpers return plain
 * strings rather than constants. The category helper produces strings that no constant holds. The
 * search bar helper maps four known aliases onto the SEARCHBAR_ constants' strings and falls back
 * to DEFAULT's string.
 */
package nl.brabetor.app.constants.enums

/**
 * The property here is named stringValue, not value as in the other click stream enums, so callers
 * must use this name.
 */
enum class ClickStreamSourceSection(val stringValue: String) {
    DEFAULT("default"),
    RELATED_FLYERS("related-flyers"),
    SEARCHBAR_FLYERS_TAB("searchbar-flyers-tab"),
    SEARCHBAR_OFFERS_TAB("searchbar-offers-tab"),
    SEARCHBAR_PRODUCT_KEYWORD_TAB("searchbar-product-keyword-tab"),
    SEARCHBAR_SEARCH_RESULTS("searchbar-search-results"),
    STORE_FLYERS("store-flyers"),
    STORE_ROW_PROFILE_FAVORITES("store-row-profile-favorites"),
    RECOMMENDED_FLYERS("recommended-flyers"),
    POPULAR_FLYERS("popular-flyers"),
    NEWEST_FLYERS("newest-flyers"),
    STORE_OFFERS("store-offers"),
    RELATED_OFFERS("related-offers"),
    FAVORITE_STORES("favorite-stores"),
    TRENDING_OFFERS("trending-offers"),
    TOP_TEN_OFFERS("top-ten-offers"),
    ALL_CATEGORIES("all-categories"),
    NEWEST_OFFERS("newest-offers"),
    RECOMMENDED_OFFERS("recommended-offers"),
    POPULAR_PRODUCT_KEYWORDS("popular-product-keywords"),
    BACK("back"),
    TAB_HOME("tab-home"),
    TAB_NEW("tab-new"),
    TAB_FAVORITES("tab-favorites"),
    TAB_MY_LIST("tab-my-list"),
    TAB_MORE("tab-more"),
    REOPENED("reopened"),
    RELAUNCHED("relaunched"),
    HEADER_FLYERS("header-flyers"),
    HEADER_OFFERS("header-offers"),
    HEADER_STORES("header-stores"),
    HEADER_TOPICS("header-topics"),
    CLICK("click"),
    SWIPE("swipe"),
    RELATED_STORES("related-stores"),
    POPULAR_STORES("popular-stores"),
    STORES("stores"),
    /**
     * This string uses an underscore ("promoted_category"), unlike the hyphens in every other
     * constant here, and lookups must use it exactly as written.
     */
    PROMOTED_CATEGORY("promoted_category"),
    SETTINGS("settings"),
    PROFILE("profile"),
    FAQ("faq"),
    TERMS_AND_CONDITIONS("terms-and-conditions"),
    PRIVACY("privacy"),
    LOGIN("login"),
    GOOGLE_LOGIN("google-login"),
    FACEBOOK_LOGIN("facebook-login"),
    SIGN_UP("sign-up"),
    REGISTER("register"),
    HEADER_LOGIN("header-login"),
    CATEGORY_ROW_ITEM("category-row-item"),
    HEADER_CATEGORY_ITEM("header-category-item"),
    NEXT_FLYER("next-flyer"),
    ADD_BTN("add-btn"),
    ADD_ICON("add-icon"),
    EDIT_ICON("edit-icon"),
    WAIT("wait"),
    KEYWORD_ROW_PROFILE_FAVORITES("keyword-row-profile-favorites"),
    POPULAR_OFFERS("popular-offers"),
    STORE_NAME("store-name"),
    VIEW_IN_FLYER("view-in-flyer"),
    VIEW_OFFER("view-offer"),
    RELATED_TOPICS("related-topics"),
    SKIP_BTN("skip-btn"),
    NOT_NOW_BTN("not-now-btn"),
    GUEST_BTN("guest-btn"),
    NEXT_FLYER_BTN("next-flyer-btn"),
    MY_LIST("my-list"),
    FAVORITE_STORE("favorite-store"),
    FAVORITE_KEYWORD("favorite-keyword");

    companion object {

        /**
         * Appends "-category" to the alias without any checks, so "food" gives "food-category".
         * The result is a free-form string and is never tied to a constant.
         */
        fun getCategorySourceSection(categoryAlias: String): String {
            return "$categoryAlias-category"
        }

        fun getSearchBarSourceSection(searchBarAlias: String): String {
            // The incoming aliases use underscores while the returned strings use hyphens; for
            // example, "flyers_search" gives "searchbar-flyers-tab". Matching is exact and
            // case-sensitive. Any unknown alias returns "default" instead of throwing.
            return when (searchBarAlias) {
                "suggestions_search" -> {
                    // Suggestions map to the search results section rather than to one of the tab
                    // sections.
                    SEARCHBAR_SEARCH_RESULTS.stringValue
                }

                "product_keywords_search" -> {
                    SEARCHBAR_PRODUCT_KEYWORD_TAB.stringValue
                }

                "flyers_search" -> {
                    SEARCHBAR_FLYERS_TAB.stringValue
                }

                "offers_search" -> {
                    SEARCHBAR_OFFERS_TAB.stringValue
                }

                else -> {
                    DEFAULT.stringValue
                }
            }
        }
    }
}
