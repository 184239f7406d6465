package nl.brabetor.app.constants;

/**
 * Keys of intent extras, bundle arguments and preferences shared between screens.
 */
public class Tag {
    /** int flyer id. */
    public static final String FLYER_ID = "flyer_id";
    /** int page id (a PagesItem id, not a page number). */
    public static final String FLYER_PAGE_ID = "flyer_page_id";
    /** int offer id to focus in the flyer. */
    public static final String FLYER_PAGE_OFFER_ID = "flyer_page_offer_id";
    /** int 1-based page number; also the preference key of the last page viewed. */
    public static final String FLYER_NUMBER_PAGE = "flyer_number_page";
    public static final String FLYER_NAME = "flyer_name";
    public static final String FLYER_DATE_FOR_VIEW = "flyer_date_for_view";
    public static final String STORE_ID = "store_id";
    /** Preference key of the flyer ids already offered as "next flyer" ("5, 12, "). */
    public static final String NEXT_FLYER_IDS_SEEN = "next_flyer_ids_seen";
    public static final String DISCOVER_ALIAS = "discover_alias";
    public static final String DISCOVER_NAME = "discover_name";
    /** Preference key: the day (yyyy-MM-dd) the register pop-up was last shown. */
    public static final String REGISTER_POP_UP_TIME = "register_pop_up_time";
}
