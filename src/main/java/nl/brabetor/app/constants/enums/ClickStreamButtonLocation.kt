/*
 * Lists button locations as enum constants, each paired with a fixed lowercase, hyphen-separated
 * string in value. Code that needs the text must read value rather than name, because the two
 * differ in case and separator.
 */
package nl.brabetor.app.constants.enums

enum class ClickStreamButtonLocation(val value: String) {
    OFFER_FRAGMENT("offer-fragment"),
    OFFER_IMAGE_ZOOM("offer-image-zoom"),
    OFFER_IMAGE_ZOOM_SHOPPING_LIST("offer-image-zoom-shopping-list"),
    OFFER_SHOPPING_LIST("offer-shopping-list"),
    OPEN_FOLDER("open-folder"),
    OPEN_OFFER("open-offer"),
    FLYER_PAGE_INDEX("flyer-page-index"),
    FLYER_OFFERS("flyer-offers"),
    FLYER_SHARE("flyer-share"),
    ONBOARDING_CANCEL("onboarding-cancel"),
    ONBOARDING_AUTO_DETECT("onboarding-auto-detect"),
    ONBOARDING_MANUAL_CHOOSE("onboarding-manual-choose"),
    CITIES_MANUAL_LIST("cities-manual-list"),
    CITIES_AUTO_DETECT("cities-auto-detect"),
    PRODUCT_KEYWORD_FILTERS_ROW("product-keyword-filters-row")
}
