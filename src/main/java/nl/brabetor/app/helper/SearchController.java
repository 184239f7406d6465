/*
 * The panel is driven by shared state: opened says whether it shows, query holds the last sent
 * query, result holds its answer, resultType holds the tab shown, and loadingMore guards paging.
 * While the panel is open, text changes feed showSuggestions; search sends the query and fills the
 * tabs; the tab group and the scroll listener then switch and page the results. The adapter set on
 * the list shows which mode the panel is in, and async answers are checked against the current
 * state before they touch the list, so answers for older input are dropped.
 */
package nl.brabetor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.SearchHit;
import nl.brabetor.app.dataModel.neww.SearchResultV2;
import nl.brabetor.app.interfaces.HostListenerBase;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.SearchItemView;
import nl.brabetor.app.recyclerview.adapter.impl.SearchResultAdapter;
import nl.brabetor.app.recyclerview.adapter.impl.SearchSuggestAdapter;
import nl.brabetor.app.recyclerview.listener.FeedElementListener;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.service.realmEngine.RealmDataService;

/**
 * The search of a screen's nav bar. The bar (layout search_bar) holds the input box, the search
 * button and cancel; while the search is open, the screen's search_container shows, over its
 * content, the suggestions for the text typed (search history, newest first, when the box is empty;
 * the server's suggestions otherwise) or, once a query is sent, its results with a tab per type
 * (offers, flyers, topics) and their counts. A result opens through the host activity's
 * onItemClick. Subclasses may override openSearch(boolean) and closeSearch().
 */
public class SearchController implements FeedElementListener {
    /**
     * Items asked per page; the offset sent is the number of items already shown.
     */
    private static final int PAGE_SIZE = 20;

    public interface FragmentManagerSupplier {
        FragmentManager get();
    }

    public final EditText inputBox;
    public final View searchButton;
    private final TextView cancelView;
    private final View container;
    private final RecyclerView list;
    private final SearchResultAdapter.ChooserViewHolder chooser;
    /**
     * A tapped suggestion goes to onWordSelected, which fills the box and searches for it.
     */
    private final SearchSuggestAdapter suggestAdapter = new SearchSuggestAdapter(this::onWordSelected);
    /**
     * Rows report clicks to this controller, which forwards them through onItemClick.
     */
    private final SearchResultAdapter resultAdapter = new SearchResultAdapter(this);
    private final ClickStreamPage hostPage;

    /**
     * True between openSearch and closeSearch; typing and async answers are ignored while it is
     * false.
     */
    private boolean opened;
    /**
     * The last query sent, trimmed; paging and the stale-answer check compare against it.
     */
    private String query = "";
    /**
     * Null until the first search answers, so switching tabs before then shows nothing.
     */
    private SearchResultV2 result;
    /**
     * The tab whose results the adapter holds; a page that arrives for another tab is dropped.
     */
    private String resultType = SearchResultV2.SEARCH_TYPE_OFFER;
    /**
     * Blocks a second page request while one is in flight; it is reset on success and on failure.
     */
    private boolean loadingMore;

    /**
     * @param navView         the view holding search_bar and search_container
     * @param fragmentManager the hosting fragment's fragment manager; the search shows in views of
     *                        navView and adds no fragments to it
     * @param hostPage        the screen the bar sits on, the click-stream source again after closing
     */
    public SearchController(View navView, FragmentManagerSupplier fragmentManager, ClickStreamPage hostPage) {
        this.hostPage = hostPage;
        inputBox = navView.findViewById(R.id.search_input);
        searchButton = navView.findViewById(R.id.search_button);
        cancelView = navView.findViewById(R.id.search_cancel);
        container = navView.findViewById(R.id.search_container);

        // Inflated into the container and attached to it, so the chooser and the list live inside
        // the panel.
        View overlay = LayoutInflater.from(navView.getContext()).inflate(R.layout.search_overlay, (ViewGroup) container, true);
        chooser = new SearchResultAdapter.ChooserViewHolder(overlay.findViewById(R.id.search_chooser), false);
        list = overlay.findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(navView.getContext()));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pages only while the results adapter is set and the list cannot scroll further
                // down; onScrolled fires often, and loadMore's guards keep this to one request.
                if (list.getAdapter() == resultAdapter && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });

        inputBox.setHint(App.translations().SEARCH_FIND);
        cancelView.setText(App.translations().getCANCEL());
        cancelView.setOnClickListener(v -> closeAndClearSearch());
        // The button and the keyboard's search action both send the box's current text.
        searchButton.setOnClickListener(v -> search(inputBox.getText().toString()));
        inputBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(inputBox.getText().toString());
                return true;
            }
            // Other editor actions return false, so their default handling still runs.
            return false;
        });
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing while the panel is closed neither reopens it nor fetches suggestions.
                if (opened) showSuggestions(s.toString());
            }
        });
        // Switching tabs redraws from the stored result without a new request.
        chooser.radioGroup.setOnCheckedChangeListener((group, checkedId) -> showResults(typeOfTab(checkedId)));
        container.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
    }

    public void openSearch() {
        openSearch(false);
    }

    /** Shows the search panel with the suggestions for the box's text (emptied first on reset). */
    public void openSearch(boolean resetInputBox) {
        opened = true;
        // opened is set first, so the text change from the reset already counts as typing in an
        // open panel.
        if (resetInputBox) inputBox.setText("");
        container.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        showSuggestions(inputBox.getText().toString());
    }

    /** Hides the panel and the keyboard; the text typed stays. */
    public void closeSearch() {
        // Only a real close makes the host screen the click-stream source again; closing an
        // already closed panel leaves the source alone.
        if (opened) ClickStreamSourceManager.createAndSetCurrentClickStreamSource(hostPage);
        opened = false;
        container.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        inputBox.clearFocus();
        hideKeyboard();
    }

    public void closeAndClearSearch() {
        // opened is still true here, so clearing the box requests the history suggestions just
        // before the panel hides.
        inputBox.setText("");
        closeSearch();
    }

    public boolean isOpened() {
        return opened;
    }

    private Activity activity() {
        // The input box's context must be the Activity; otherwise this cast throws.
        return (Activity) inputBox.getContext();
    }

    private void showSuggestions(String text) {
        // Suggestions have no tabs.
        chooser.itemView.setVisibility(View.GONE);
        list.setAdapter(suggestAdapter);
        suggestAdapter.clear();
        // Blank text shows the local search history instead of asking the server.
        if (TextUtils.isEmpty(text.trim())) {
            List<ItemTypeV2> history = new ArrayList<>();
            for (String word : RealmDataService.getSearchHistoryItems()) {
                history.add(new ItemTypeV2(word));
            }
            suggestAdapter.addAll(history);
            return;
        }
        // The trimmed text is sent, but the answer is checked against the untrimmed text still in
        // the box.
        RequestManager.getSearchSuggestions(activity(), text.trim(), new SimpleNetCallback<FeedObject>() {
            @Override
            public void onSuccess(FeedObject feed, int code) {
                // An answer for an older text is dropped.
                if (opened && text.equals(inputBox.getText().toString()) && list.getAdapter() == suggestAdapter) {
                    // Cleared again, so the list holds this answer only.
                    suggestAdapter.clear();
                    // A null element list shows as an empty list.
                    suggestAdapter.addAll(feed.getElements() != null ? feed.getElements() : Collections.emptyList());
                }
            }
        });
    }

    private void onWordSelected(String word) {
        inputBox.setText(word);
        search(word);
    }

    /** Sends the query: kept in the search history, its results shown on the offers tab. */
    private void search(String text) {
        String q = text.trim();
        // Blank input sends nothing.
        if (q.isEmpty()) return;
        // A search from the closed bar opens the panel first, so its answer passes the opened
        // check.
        if (!opened) openSearch();
        query = q;
        hideKeyboard();
        BrabetorAsyncRealm.saveSearchHistoryItem(q);
        HashMap<String, Object> params = new HashMap<>();
        params.put("query", q);
        // The page view is recorded with the previous source before SEARCH becomes the source, so
        // it records where the search was started from.
        ClickStreamHelper.registerPageView(ClickStreamPage.SEARCH, ClickStreamSourceManager.getCurrentClickStreamSource(), -1, "", params);
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.SEARCH);
        RequestManager.search(activity(), q, new SimpleNetCallback<SearchResultV2>() {
            @Override
            public void onSuccess(SearchResultV2 searchResult, int code) {
                // Drops the answer when the panel was closed or a newer query was sent meanwhile.
                if (!opened || !q.equals(query)) return;
                result = searchResult;
                chooser.itemView.setVisibility(View.VISIBLE);
                chooser.bind(searchResult);
                // RadioGroup.check fires the tab listener only when the checked tab changes; the
                // direct call below covers the case where offers was already checked.
                chooser.radioGroup.check(R.id.search_tab_offers);
                showResults(SearchResultV2.SEARCH_TYPE_OFFER);
            }
        });
    }

    private void showResults(String type) {
        // No answer yet: switching tabs does nothing.
        if (result == null) return;
        resultType = type;
        SearchHit hit = result.resultFor(type);
        resultAdapter.setSearchBarSourceSection(type);
        // A missing hit or item list gives an empty list with total 0; the items are copied, so
        // the adapter does not share the hit's list.
        resultAdapter.setData(hit != null && hit.items != null ? new ArrayList<>(hit.items) : new ArrayList<>(),
                hit != null ? hit.total : 0, itemViewOf(type));
        // Set after the data, this switches the list to result mode, which lets the scroll
        // listener page.
        list.setAdapter(resultAdapter);
    }

    private void loadMore() {
        // Stops when a page is already pending or the adapter reports nothing more to load.
        if (loadingMore || !resultAdapter.canLoadMore()) return;
        loadingMore = true;
        // The tab is taken at send time, so a page for a tab left meanwhile can be recognised and
        // dropped.
        String type = resultType;
        // For example, after a first page of 20 items this passes offset 20 and PAGE_SIZE 20.
        RequestManager.search4(activity(), query, resultAdapter.getData().size(), PAGE_SIZE, type, new SimpleNetCallback<SearchHit>() {
            @Override
            public void onSuccess(SearchHit hit, int code) {
                loadingMore = false;
                // The page is appended only when the same tab still shows and the page has items.
                if (type.equals(resultType) && hit.items != null) resultAdapter.addData(hit.items);
            }

            @Override
            public void onFailure(Object body, String message, int code) {
                // A failure only frees the guard; the next scroll to the bottom tries again.
                loadingMore = false;
            }
        });
    }

    private static String typeOfTab(int tabId) {
        if (tabId == R.id.search_tab_fliers) return SearchResultV2.SEARCH_TYPE_FLIER;
        if (tabId == R.id.search_tab_topics) return SearchResultV2.SEARCH_TYPE_KEYWORDS;
        // Any other tab id falls back to offers.
        return SearchResultV2.SEARCH_TYPE_OFFER;
    }

    private static SearchItemView itemViewOf(String type) {
        if (SearchResultV2.SEARCH_TYPE_FLIER.equals(type)) return SearchItemView.FLIER;
        if (SearchResultV2.SEARCH_TYPE_KEYWORDS.equals(type)) return SearchItemView.KEYWORD;
        // Offers, and any type not matched above, use the OFFER_STYLE_2 rows.
        return SearchItemView.OFFER_STYLE_2;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) inputBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(ItemTypeV2 item, int position) {
        // A click reaches the host only when the context implements HostListenerBase; otherwise it
        // is ignored.
        if (inputBox.getContext() instanceof HostListenerBase) {
            ((HostListenerBase) inputBox.getContext()).onItemClick(item);
        }
    }

    /** The row's add-to-list control has already put the offer on the list. */
    @Override
    public void onFavoriteAdd(ItemTypeV2 item, int position) {
    }
}
