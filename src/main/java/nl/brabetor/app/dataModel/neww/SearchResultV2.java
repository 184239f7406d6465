package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Search results of every type, keyed by search type. The type values double as the search bar's
 * click-stream aliases (ClickStreamSourceSection.getSearchBarSourceSection) and as the path segment
 * of "search4/{type}".
 */
public class SearchResultV2 {
    public static final String SEARCH_TYPE_OFFER = "offers_search";
    public static final String SEARCH_TYPE_FLIER = "flyers_search";
    public static final String SEARCH_TYPE_KEYWORDS = "product_keywords_search";

    @SerializedName("results")
    private Map<String, SearchHit> results;

    /** Null when there is no hit for the type. */
    public SearchHit resultFor(String type) {
        return results != null ? results.get(type) : null;
    }
}
