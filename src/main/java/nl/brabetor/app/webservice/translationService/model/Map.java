/*
 * Holds every user-facing text of the app as a mutable public String field, so one instance is a
 * complete translation set. Gson fills the fields from the server's "map" object into an instance
 * made by this class's constructor, so the initializers below stay for any key the answer leaves
 * out. TranslationsBackup then walks the declared String fields by reflection and copies the saved
 * value into any field that is still null. TranslationResponseModel.defaultInstance uses a bare
 * instance as the built-in set. The methods at the end only return fields.
 */
package nl.brabetor.app.webservice.translationService.model;

/**
 * The app's texts, one public field per translation key; the JSON keys are the field names.
 * The initial values are the English defaults, kept for every key a server answer leaves out.
 * Texts with arguments use %name% tokens (filled by Utility.format; DateEnum texts by %count%).
 */
public class Map {
    /**
     * Each field's name is its JSON key, both in the server's answer and in the backup saved with
     * the same Gson, so renaming a field leaves its default in place of the server's text. A field
     * has to stay a non-static String for TranslationsBackup.replaceNullFields to fill it; any
     * other kind of field is skipped there.
     */
    public String ACCEPT = "Accept";
    public String CANCEL = "Cancel";
    public String DELETE = "Delete";
    public String READY = "Ready";
    public String CONTINUE = "Continue";
    public String NAME = "Name";
    public String DATA = "Data";
    public String FILTER = "Filter";
    public String OFFERS = "Offers";
    public String FLYERS = "Flyers";
    public String TOPICS = "Topics";
    public String STORES = "Stores";
    public String CATEGORIES = "Categories";
    public String SORT = "Sort";
    public String SAVE = "Save";
    public String PROFILE = "Your profile";
    public String EMAIL = "E-mail";
    public String FIRST_NAME = "First name";
    public String LAST_NAME = "Last name";
    public String MY_LIST_ADD = "Add to list";
    public String MY_LIST_EMPTY = "Your list is empty. Add offers with the + button.";
    public String STORIES_OPEN = "Open";
    public String PAGES = "pages";
    public String RELEVANCE = "Relevance";
    public String HOME = "Home";
    public String NEW = "New";
    public String FAVORITES = "Favourites";
    public String MY_LIST = "My list";
    public String MORE = "More";
    public String LOGGED_IN_SUCCESSFULLY = "You are logged in";
    public String REGISTERED_SUCCESSFULLY = "Your account has been created";
    public String COMPLETE_PROFILE_HERE = "Complete your profile here";
    public String DELETE_ACCOUNT_TITLE = "Remove account";
    public String DELETE_ACCOUNT_MESSAGE = "Do you really want to remove your account and all its data?";
    public String ONBOARDING_LOCATION_TITLE = "Where do you shop?";
    public String ONBOARDING_LOCATION_MESSAGE = "Choose your place to see the offers near you.";
    public String ONBOARDING_LOCATION_MANUAL_BUTTON = "Choose a city";
    public String ONBOARDING_LOCATION_AUTO_BUTTON = "Use my location";
    public String ONBOARDING_LOCATION_CANCEL_BUTTON = "Not now";
    public String ONBOARDING_LOCATION_SKIP_BUTTON = "Skip";
    public String ONBOARDING_POPULAR_LOCATIONS = "Popular locations";
    public String SEARCH_PLACEHOLDER = "Search";
    public String ONBOARDING_FAVORITES_TITLE = "Your favourite stores";
    public String ONBOARDING_FAVORITES_MESSAGE = "Pick the stores whose flyers you want to follow.";
    public String SETTINGS_AND_NOTIFICATIONS = "Settings and notifications";
    public String NOTIFICATIONS_AND_MESSAGES = "Notifications and messages";
    public String MY_LOCATION = "My location";
    public String NOTIFICATIONS = "Notifications";
    public String AUTO_DETECT_LOCATION = "Detect my location";
    public String AUTO_DETECT_FAILED_TITLE = "Location not found";
    public String AUTOMATIC_LOCATION_NOT_DETECTED = "Your location could not be detected. Choose a city instead.";
    public String DISTANCE = "Distance";
    public String PUSH_NOTIFICATION_PERMISSION = "Allow notifications";
    public String PUSH_NOTIFICATION_GRANT_PERMISSION_MESSAGE = "Allow notifications in the settings to hear about new flyers and offers.";
    public String SEARCH_FIND = "Search";
    public String TOOLTIP_SEARCH = "Find flyers, offers and topics here.";
    public String CREATING_FAVORITES = "Creating favourites";
    public String TOOLTIP_ADD_FAVORITE = "Tap the heart to follow this store.";
    public String TOOLTIP_ADD_FAVORITE_TOPIC = "Tap the heart to follow this topic.";
    public String HIDE_MENU = "Hide menu";
    public String TOOLTIP_FLYER_HIDE_MENU = "Tap here to hide or show the menu.";
    public String HOTSPOTS = "Offers on the page";
    /**
     * The %store% token stays in the text as it is stored, so a translation from the server has to
     * spell the token the same way for the store's name to land in it.
     */
    public String TOOLTIP_HOTSPOT = "Tap a marked product to see the offer from %store%.";
    public String NEXT_FLYER = "Next flyer";
    public String TOOLTIP_NEXT_FLYER = "Tap here for the next flyer.";
    public String LINK_TO_FLYER = "Have a look at this flyer: %url%";
    public String VIEW_IN_FLYER = "View in flyer";
    public String WANT_TO_SEE_MORE = "Want to see more?";
    public String FLYER_ADD_FAVORITE_MESSAGE = "The store is now one of your favourites";
    public String FLYER_DELETE_FAVORITE_MESSAGE = "The store is no longer one of your favourites";
    public String STORE_PAGE_WEBSITE_OPEN_IN_BROWSER = "Open in browser";
    public String FOLLOW_HASH = "Follow #topics";
    public String NOT_FOLLOWING_TOPIC = "You do not follow any topic yet.";
    public String FOLLOWING_PRODUCT_KEYWORDS_AND_PRODUCTS = "Topics you follow";
    public String POPULAR_TOPICS_TO_FOLLOW = "Popular topics to follow";
    public String PRODUCT_KEYWORD_PAGE_TITLE = "Offers for %keyword%";
    public String MAKE_TOPIC_FAVORITE_INFORM_MESSAGE = "Follow %keyword% to hear about its new offers.";
    public String FOLLOW_RELATED_TOPICS = "Follow related topics";
    public String FOLLOW_RELATED_OFFERS = "Related offers";
    public String RELATED_OFFERS = "Related offers";
    /**
     * Two tokens here: with 12 and "cheese" substituted the shown text reads "12 offers found for
     * cheese".
     */
    public String FOUND_OFFERS_FOR = "%amount% offers found for %for%";
    public String FOUND_RELATED_OFFERS = "%count% related offers";
    public String T_M = "to";
    public String DATE_VALID = "Valid";
    public String DATE_EXPIRED = "Expired";
    /**
     * From here to the last field, %count% is the only token, e.g. VALID_IN_DAYS with 3 reads
     * "Valid in 3 days"; the tomorrow and one-week texts carry none.
     */
    public String VALID_IN_HOURS = "Valid in %count% hours";
    public String VALID_FROM_TOMMOROW = "Valid from tomorrow";
    public String VALID_IN_DAYS = "Valid in %count% days";
    public String VALID_IN_1_WEEK = "Valid in 1 week";
    public String STILL_VALID_HOURS = "Still valid %count% hours";
    public String VALID_TILL_TOMMOROW = "Valid till tomorrow";
    public String STILL_VALID_DAYS = "Still valid %count% days";
    public String STILL_VALID_WEEK = "Still valid 1 week";

    /**
     * Each reader returns the field as it is at call time, so after loading it gives the server's
     * or the backup's text, and a field still null after both comes back null.
     */
    public String getACCEPT() {
        return ACCEPT;
    }

    public String getCANCEL() {
        return CANCEL;
    }

    public String getDELETE() {
        return DELETE;
    }

    public String getREADY() {
        return READY;
    }

    public String getCONTINUE() {
        return CONTINUE;
    }

    public String getAutomaticLocationNotDetected() {
        return AUTOMATIC_LOCATION_NOT_DETECTED;
    }

    public String getONBOARDINGFAVORITESTITLE() {
        return ONBOARDING_FAVORITES_TITLE;
    }

    public String getONBOARDINGFAVORITESMESSAGE() {
        return ONBOARDING_FAVORITES_MESSAGE;
    }

    public String getONBOARDINGLOCATIONSKIPBUTTON() {
        return ONBOARDING_LOCATION_SKIP_BUTTON;
    }

    /**
     * This and onBoardingCancelButton both return ONBOARDING_LOCATION_CANCEL_BUTTON, so one
     * translation changes the text in both places.
     */
    public String getONBOARDINGLOCATIONCANCELBUTTON() {
        return ONBOARDING_LOCATION_CANCEL_BUTTON;
    }

    public String getSTOREPAGEWEBSITEOPENINBROWSER() {
        return STORE_PAGE_WEBSITE_OPEN_IN_BROWSER;
    }

    public String getFLYERADDFAVORITEMESSAGE() {
        return FLYER_ADD_FAVORITE_MESSAGE;
    }

    public String getFLYERDELETEFAVORITEMESSAGE() {
        return FLYER_DELETE_FAVORITE_MESSAGE;
    }

    /**
     * These readers have no get prefix but are plain field reads like the getters above.
     */
    public String onBoardingLocationTitle() {
        return ONBOARDING_LOCATION_TITLE;
    }

    public String onBoardingLocationMsg() {
        return ONBOARDING_LOCATION_MESSAGE;
    }

    public String onBoardingManualButton() {
        return ONBOARDING_LOCATION_MANUAL_BUTTON;
    }

    public String onBoardingAutoButton() {
        return ONBOARDING_LOCATION_AUTO_BUTTON;
    }

    public String onBoardingCancelButton() {
        return ONBOARDING_LOCATION_CANCEL_BUTTON;
    }

    public String onBoardingPopularLocations() {
        return ONBOARDING_POPULAR_LOCATIONS;
    }
}
