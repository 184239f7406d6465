/*
 * Shows the offers for one product keyword (hashtag) as a grid with header decorations above it: a
 * title with the hashtag highlighted and a like button, a sort row with a store filter button, and
 * a row of selected store filter chips. Store filter options are fetched once in onCreate, and the
 * filter button appears only when more than one store is offered. Selected store ids are added to
 * each feed request, and any change to them calls invalidate() to reload. If the feed fails, the
 * decorations are replaced once by an empty state, an optional favorite prompt and related
 * keywords and offers. Page views are tracked on resume or unhide while no offer sheet is open,
 * and a favorite tooltip is scheduled after layout when the user has no favorite keywords.
 */
package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.FeedItemsLoader;
import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Config;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.ModelSort;
import nl.brabetor.app.dataModel.StoreFilterItem;
import nl.brabetor.app.dataModel.StoreFiltersResponseModel;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.fragment.base.ItemGridFragment;
import nl.brabetor.app.fragment.dialog.SortingBottomFragment;
import nl.brabetor.app.fragment.dialog.StoreFilterBottomFragment;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.helper.ToolTip;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.impl.SelectedStoreFilterAdapter;
import nl.brabetor.app.recyclerview.viewholder.HorizontalListViewHolder;
import nl.brabetor.app.recyclerview.viewholder.SortHeaderViewHolder;
import nl.brabetor.app.viewmodel.ChangeViewModel;
import nl.brabetor.app.webservice.translationService.model.Map;

import org.joda.time.LocalDateTime;

public class HashTagScreenFragment extends ItemGridScreenFragment implements ItemGridFragment.OnLayoutCompletedListener {

    /**
     * Translation strings are read once, when the fragment is constructed.
     */
    private Map translations = App.translations();
    /**
     * Read from the "item" argument in onCreate; the header decorations are added only when it is
     * set.
     */
    private TypeKeyword productKeyword;
    /**
     * Set by the related loader in onFeedFail and read when the cm_horizontal_list view holder is
     * created.
     */
    private FeedObject relatedProducts;
    /**
     * Guards onFeedFail so the empty-state decorations are built only once per fragment.
     */
    private boolean feedFailed;
    /**
     * Captured each time the sort header binds, so it stays null until then; the network callbacks
     * and onStoreFilterChanged check for that.
     */
    private TextView filterView;
    /**
     * Captured when the hashtag header is created and used as the anchor for the favorite tooltip.
     */
    private ImageView likeBtn;
    /**
     * Selected store ids in selection order; getStoreFilterQuery joins them and the chip row maps
     * them back to items.
     */
    private ArrayList<Integer> selectedStoreFilters = new ArrayList<>();
    /**
     * Filter options from the server; replaced on a successful load, and may become null if the
     * response has none.
     */
    private ArrayList<StoreFilterItem> storesFilterItems = new ArrayList<>();
    /**
     * Remembers the filter button visibility so a sort header bound after the network reply still
     * applies it.
     */
    private boolean showFilterView = false;
    /**
     * Tracks the page view again when an offer bottom sheet opened from this page is dismissed.
     */
    OfferFragment.BottomSheetDismissListener dismissListener = this::trackPageView;
    private ModelSort currentOfferSort = new ModelSort("relevance", App.translations().RELEVANCE);
    private Handler handler = new Handler();
    /**
     * Removing a chip drops that id and calls invalidate() so the feed query and the chip row are
     * rebuilt.
     */
    SelectedStoreFilterAdapter.AdapterListener onRemoveFilterListener= storeId -> {
        selectedStoreFilters.remove(storeId);
        invalidate();
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maps the alias of the current sort (relevance by default) to its analytics page value
        // through the sort analytics map.
        sortingAlias = ClickStreamPage.Companion.getClickStreamPageBySortingAlias(SortingBottomFragment.offerSortAnalyticMap.get(currentOfferSort.getAlias())).getValue();

        if (getArguments() != null)
            productKeyword = getArguments().getParcelable("item");

        // Decorations are added in this order, so the header comes first, the sort row second and
        // the selected filters row third.
        if (productKeyword != null) {
            addDecoration(R.layout.hashtag_header_item);
            addDecoration(R.layout.item_header_sort);
            addDecoration(R.layout.item_header_selected_store_filters);
        }

        // Registers this fragment for onLayoutCompleted, where the favorite tooltip may be
        // scheduled.
        setOnLayoutCompletedListener(this);

        // Uses productKeyword.id, so the "item" argument is expected to be present.
        loadStoreFilterOptions();
        // Pairs with onStop, which restores the listener returned by getPreviousDismissListener.
        OfferFragment.setPreviousDismissListener();
    }

    @Override public void onResume() {
        super.onResume();
        // When an offer sheet is open, neither the listener is registered nor the page tracked, so
        // no page view is counted while the offer covers the page.
        if (!isHidden() && !OfferFragment.getIsOfferOpen()) {
            OfferFragment.setDismissListener(dismissListener);
            trackPageView();
        }
    }

    @Override public void onHiddenChanged(boolean hidden) {
        // Hiding and showing through fragment transactions does not call onResume, so the same
        // registration and tracking run here.
        super.onHiddenChanged(hidden);
        if (!hidden && !OfferFragment.getIsOfferOpen()) {
            OfferFragment.setDismissListener(dismissListener);
            trackPageView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes any tooltip, drops the pending delayed showFavoriteTooltip so it cannot run after
        // stop, then restores the previous dismiss listener.
        ToolTip.handleBackPress(requireActivity());
        handler.removeCallbacksAndMessages(null);
        OfferFragment.setDismissListener(OfferFragment.getPreviousDismissListener());
    }

    /**
     * For itemId 42 the feed URL becomes "product-keywords/42/offers"; the "#name" header and the
     * parcel are stored only for a non-null item.
     */
    private static Bundle createArgs(TypeKeyword item, int itemId, boolean showSearch) {
        Bundle args = new Bundle();
        args.putString("internal_url", "product-keywords/" + itemId + "/offers");

        if (item != null) {
            args.putString("internal_header", "#" + item.name);
            args.putParcelable("item", item);
        }

        args.putInt("item_id", itemId);
        args.putString("SORT_STRATEGY", "relevance");
        args.putBoolean("show_search", showSearch);
        return args;
    }

    public static ItemGridFragment instance(TypeKeyword item, boolean showSearch) {
        ItemGridFragment fragment = new HashTagScreenFragment();

        // Reads item.id directly, so item must not be null here.
        fragment.setArguments(createArgs(item, item.id, showSearch));

        return fragment;
    }

    public static ItemGridFragment instance(TypeKeyword item) {
        // Search stays visible by default.
        return instance(item, true);
    }

    private void loadStoreFilterOptions() {
        RequestManager.getStoreFiltersForProductKeywordOffers(getActivity(), productKeyword.id, new SimpleNetCallback<StoreFiltersResponseModel>() {
            @Override
            public void onSuccess(StoreFiltersResponseModel data, int statusCode) {
                storesFilterItems = data.getStoreFilterItems();
                // A single store gives nothing to choose between, so one option or a null list
                // hides the button just as failure does.
                boolean shouldShowStoreFilter = storesFilterItems != null && storesFilterItems.size() > 1;
                if (shouldShowStoreFilter) {
                    showFilterView = true;
                    if (filterView != null) {
                        filterView.setVisibility(View.VISIBLE);
                    }
                } else {
                    showFilterView = false;
                    if (filterView != null) {
                        filterView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Object data, String text, int code) {
                // On failure the button stays hidden; the list of filter options keeps its
                // previous contents.
                showFilterView = false;
                if (filterView != null) {
                    filterView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        // Three cases: the page's own keyword refreshes the header heart and toggles the favorite
        // prompt, another keyword refreshes the related keywords row, and other items go to the
        // superclass.
        if (item instanceof TypeKeyword && productKeyword != null && productKeyword.id == item.id) {
            invalidateDecorationItem(R.layout.hashtag_header_item);

            if (RealmRuntime.getFavKeywords().contains(item.id)) {
                removeDecoration(R.layout.hashtag_no_items_no_fav, true);
            } else if (hasDecoration(R.layout.hashtag_no_items)) {
                // Position 2 places the prompt after the header and the no-items message, and only
                // while the empty state is shown.
                addDecoration(R.layout.hashtag_no_items_no_fav, 2);
            }
        } else if (item instanceof TypeKeyword)
            invalidateDecorationItem(R.layout.cm_horizontal_list);
        else
            super.onFavoriteResult(item);
        // Tells other screens that share the activity's ChangeViewModel that a favorite changed.
        if (getActivity() != null) {
            ChangeViewModel changeViewModel = new ViewModelProvider(getActivity()).get(ChangeViewModel.class);
            changeViewModel.getFavoriteChangeViewModel().setValue(true);
        }
    }

    @Override
    protected String getStaticQuery(int offset) {
        // The keyword offers endpoint takes "filter."-prefixed parameters; with offset 20 this
        // yields "?filter.offset=20&filter.limit=" plus DISCOVER_LIMIT and the location filter.
        if (getBaseUrl().contains("product-keywords"))
            return "?filter.offset=" + offset + "&filter.limit=" + Config.DISCOVER_LIMIT + RequestManager.locationFilter("&");
        else
            return "?offset=" + offset + "&limit=" + Config.DISCOVER_LIMIT + RequestManager.locationFilter("&");
    }

    @Override
    protected String getStoreFilterQuery(){
        StringBuilder storeFilterQuery = new StringBuilder();

        if (!selectedStoreFilters.isEmpty()) {
            storeFilterQuery.append("&filter.stores=");

            for (int i = 0; i < selectedStoreFilters.size(); i++) {
                storeFilterQuery.append(selectedStoreFilters.get(i));

                if (i < selectedStoreFilters.size() - 1)
                    storeFilterQuery.append(",");
            }
        }

        return storeFilterQuery.toString();
    }

    @Override
    protected void onFeedFail(String result) {
        super.onFeedFail(result);

        if (feedFailed) // don't change decorations more than once
            return;

        feedFailed = true;

        // Clears every decoration, including the sort and selected filters rows, before building
        // the empty state.
        clearDecorations();

        if (productKeyword != null) {
            addDecoration(R.layout.hashtag_header_item);
            addDecoration(R.layout.hashtag_no_items);

            // The favorite prompt appears only when this keyword is not yet a favorite;
            // onFavoriteResult adds or removes it later.
            if (!RealmRuntime.getFavKeywords().contains(productKeyword.id))
                addDecoration(R.layout.hashtag_no_items_no_fav);

            // When related offers come back, they are merged into the grid through
            // updateDataLocally and the "related offers" text header is added only once.
            SimpleNetCallback<FeedObject> relatedProductsCallback = new SimpleNetCallback<FeedObject>() {
                @Override
                public void onSuccess(FeedObject data, int statusCode) {
                    if (data != null && !Utility.isEmpty(data.getElements())) {
                        updateDataLocally(data);

                        if (!hasDecoration(R.layout.text_header))
                            addDecoration(R.layout.text_header);
                    }
                }
            };

            // The loader keyed "related" passes wrap(cb) for its own result; on success it stores
            // the feed and adds the horizontal list, whose view holder binds relatedProducts.
            new FeedItemsLoader<FeedObject>()
                    .load("related", (cb, offset) -> RequestManager.getProductRelatedKeywordsAndOffers(productKeyword.name, offset, getActivity(), wrap(cb), relatedProductsCallback))
                    .onSuccess(productKeywordsAndOffers -> {
                        relatedProducts = productKeywordsAndOffers;
                        addDecoration(R.layout.cm_horizontal_list);
                    });
        }
    }

    @Override
    protected void configureNavBar(View customView) {
        super.configureNavBar(customView);

        // The subtitle is always hidden; the search button is hidden only when the "show_search"
        // argument is false.
        customView.findViewById(R.id.bar_subtitle).setVisibility(View.GONE);

        if (getArguments() != null && !getArguments().getBoolean("show_search")) {
            searchController.searchButton.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder createDecorationViewHolder(View view, int layoutResource, FeedItemView itemView) {
        // If the formatted title were "Offers for #tea", indexOf returns 11 and the gray span
        // covers characters 11 to 15; if the hashtag is missing, the title is shown with no color.
        if (layoutResource == R.layout.hashtag_header_item) {
            HeaderViewHolder headerVH = new HeaderViewHolder(view);

            String hashtag = "#" + productKeyword.name;

            String headerTitle = Utility.format(translations.PRODUCT_KEYWORD_PAGE_TITLE, hashtag);

            int ind = headerTitle.indexOf(hashtag);

            if (ind >= 0) {
                ForegroundColorSpan cs = new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.gray900));
                SpannableStringBuilder sb = new SpannableStringBuilder(headerTitle);
                sb.setSpan(cs, ind, ind + hashtag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                headerVH.titleView.setText(sb);
            } else {
                headerVH.titleView.setText(headerTitle);
            }

            headerVH.likeBtn.setOnClickListener(v -> changeFavoriteState(productKeyword));

            // Stored so showFavoriteTooltip can anchor the tooltip to this button.
            likeBtn = headerVH.likeBtn;

            return headerVH;
        } else if (layoutResource == R.layout.hashtag_no_items) {
            nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder vh = new nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder(view);

            // Fills the named "amount" placeholder with 0 and the "for" placeholder with the
            // keyword name.
            String emptyMessage = Utility.format(translations.FOUND_OFFERS_FOR,
                    new Pair<>("amount", "0"),
                    new Pair<>("for", productKeyword.name));
            ((TextView) vh.itemView).setText(emptyMessage);

            return vh;
        } else if (layoutResource == R.layout.hashtag_no_items_no_fav) {
            nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder vh = new nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder(view);

            ((TextView) vh.itemView).setText(Utility.format(translations.MAKE_TOPIC_FAVORITE_INFORM_MESSAGE, productKeyword.name));

            return vh;
        } else if (layoutResource == R.layout.cm_horizontal_list) {
            HorizontalListViewHolder vh = new HorizontalListViewHolder(view, this, null);

            vh.title.setText(translations.FOLLOW_RELATED_TOPICS);

            // The related feed is bound and given a horizontal layout manager only once it has
            // loaded; before that only the title is set.
            if (relatedProducts != null) {
                vh.bind(relatedProducts, false);

                LinearLayoutManager llm = new LinearLayoutManager(App.context(), LinearLayoutManager.HORIZONTAL, false);
                vh.nestedListView.setLayoutManager(llm);
            }

            return vh;
        } else if (layoutResource == R.layout.text_header) {
            nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder vh = new nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder(view);

            ((TextView) vh.itemView).setText(translations.RELATED_OFFERS);

            return vh;
        } else if (layoutResource == R.layout.item_header_selected_store_filters) {
            // While nothing is selected, null is returned so no chip row is built for this
            // decoration.
            if (selectedStoreFilters.isEmpty()) {
                return null;
            }

            SelectedStoreFilterViewHolder selectedStoreFilterViewHolder = new SelectedStoreFilterViewHolder(view);

            // Maps the selected ids to their filter items in selection order; an id not found
            // among the options is skipped.
            ArrayList<StoreFilterItem> storeFilterItemsToShow = new ArrayList<>();
            for (int i = 0; i < selectedStoreFilters.size(); i++) {
                int selectedId = selectedStoreFilters.get(i);
                for (int j = 0; j < storesFilterItems.size(); j++) {
                    StoreFilterItem storeFilterItem = storesFilterItems.get(j);
                    if (storeFilterItem.getId() == selectedId) {
                        storeFilterItemsToShow.add(storeFilterItem);
                        break;
                    }
                }
            }

            // The remove listener lets each chip drop its id and reload the feed.
            SelectedStoreFilterAdapter adapter = new SelectedStoreFilterAdapter(onRemoveFilterListener, storeFilterItemsToShow);

            selectedStoreFilterViewHolder.rv.setAdapter(adapter);

            return selectedStoreFilterViewHolder;
        }

        return super.createDecorationViewHolder(view, layoutResource, itemView);
    }

    @Override
    protected void bindDecorationViewHolder(RecyclerView.ViewHolder vh, int decorationPosition, List<Object> payloads) {
        super.bindDecorationViewHolder(vh, decorationPosition, payloads);

        if (vh instanceof HeaderViewHolder) {
            // The heart icon is chosen from the current favorite keywords each time the header
            // binds, so invalidating the header refreshes it.
            if (RealmRuntime.getFavKeywords().contains(productKeyword.id)) {
                ((HeaderViewHolder) vh).likeBtn.setImageDrawable(AppCompatResources.getDrawable(vh.itemView.getContext(), R.drawable.ic_heart_fill));
            } else {
                ((HeaderViewHolder) vh).likeBtn.setImageDrawable(AppCompatResources.getDrawable(vh.itemView.getContext(), R.drawable.ic_heart_stroke_gray));
            }
        } else if (vh instanceof SortHeaderViewHolder) {
            // The button visibility comes from showFilterView, so a network reply that arrived
            // before binding is still applied.
            filterView = ((SortHeaderViewHolder) vh).filterView;
            filterView.setVisibility(showFilterView ? View.VISIBLE : View.GONE);

            // set amount of checked filters text in textview
            String amountOfFilters = selectedStoreFilters.isEmpty() ? translations.FILTER : Integer.toString(selectedStoreFilters.size());
            filterView.setText(amountOfFilters);

            filterView.setOnClickListener(v -> {
                // The dialog gets a copy of the selection, so changes inside it alter nothing
                // until its result is handled.
                createAndShowStoreFilter(storesFilterItems, new ArrayList<>(selectedStoreFilters))
                        .addDismissListener(this::onStoreFilterDialogFragmentResult);

                // track analytic: store filter button clicked
                ClickStreamHelper.registerButtonClickEventGroup(
                        ClickStreamName.FILTER_BTN_CLICK,
                        ClickStreamPage.PRODUCT_KEYWORD,
                        ClickStreamButtonLocation.PRODUCT_KEYWORD_FILTERS_ROW);
            });
        } else if (!payloads.isEmpty() && "internal_invalidate".equals(payloads.get(0)) && vh instanceof HorizontalListViewHolder) {
            HorizontalListViewHolder horizontalListVH = (HorizontalListViewHolder) vh;

            if (horizontalListVH.adapter != null)
                horizontalListVH.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null result or a missing "store_ids" list leaves the selection unchanged; otherwise the
     * list is refilled in place, so the query and chip code keep using the same list.
     */
    private void onStoreFilterDialogFragmentResult(Bundle result) {
        if (result == null) {
            return;
        }

        ArrayList<Integer> selectedStoreIds = result.getIntegerArrayList("store_ids");
        if (selectedStoreIds == null) {
            return;
        }

        selectedStoreFilters.clear();
        selectedStoreFilters.addAll(selectedStoreIds);
        onStoreFilterChanged(selectedStoreFilters);
        invalidate();
    }

    /**
     * With no ids the label shows the FILTER text, and with 3 ids it shows "3"; nothing happens
     * before the sort header has bound.
     */
    protected void onStoreFilterChanged(List<Integer> checkedStoreFilterIds) {
        if (filterView == null) {
            return;
        }
        String amountOfFilters = checkedStoreFilterIds.isEmpty() ? translations.FILTER : Integer.toString(checkedStoreFilterIds.size());
        filterView.setText(amountOfFilters);
    }

    private StoreFilterBottomFragment createAndShowStoreFilter(ArrayList<StoreFilterItem> storeFilterList, ArrayList<Integer> checkedStoreFilterIds) {
        return AppUtils.showStoreFilterBottomFragment(this, storeFilterList, checkedStoreFilterIds);
    }

    /**
     * Holds the title and like button of the hashtag header decoration.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView likeBtn;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.name);
            likeBtn = itemView.findViewById(R.id.like_btn);
        }
    }

    @Override
    protected boolean shouldShowDecorationsWhenEmpty() {
        // Keeps the header decorations visible even when the keyword has no offers.
        return true;
    }

    @Override
    protected String getSortType() {
        return "product-keyword/offers";
    }

    public void trackPageView() {
        // The view is registered with the source that was current before this page, and only then
        // is this page set as the current source, so the order matters.
        ClickStreamHelper.registerPageView(ClickStreamPage.PRODUCT_KEYWORD, ClickStreamSourceManager.getCurrentClickStreamSource(), productKeyword.id);
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.PRODUCT_KEYWORD, productKeyword.id);
    }

    private void showFavoriteTooltip() {
        // Anchored to likeBtn, which is set once the hashtag header has been created.
        ToolTip.show(
            requireActivity(),
            new ToolTip.Builder()
                .on(likeBtn)
                .texts(App.translations().CREATING_FAVORITES, App.translations().TOOLTIP_ADD_FAVORITE_TOPIC)
                .hRadius(ViewUtil.dpToPx(16f))
                .gravity(Gravity.BOTTOM)
                .build());
    }

    private void setLastDateTopicLikeToolTipSeen() {
        SharedPreferencesHelper.setTopicLikeToolTipDate();
    }

    private Boolean didNotShowTopicLikeToolTipThisWeek() {
        // If the tooltip was last seen at time T, this returns true only after T plus seven days.
        LocalDateTime tooltipSeenDateTime = new LocalDateTime(SharedPreferencesHelper.getTopicLikeToolTipDate());
        LocalDateTime now = LocalDateTime.now();
        return now.isAfter(tooltipSeenDateTime.plusWeeks(1));
    }

    @Override
    public void onLayoutCompleted() {
        // The seen time is saved before posting, the tooltip shows 300 ms later, and the listener
        // is removed; if the conditions fail, the listener stays and the check runs again after
        // the next layout.
        if (RealmRuntime.getFavKeywords().isEmpty() && didNotShowTopicLikeToolTipThisWeek()) {
            setLastDateTopicLikeToolTipSeen();
            handler.postDelayed(this::showFavoriteTooltip, 300);
            setOnLayoutCompletedListener(null);
        }
    }

    /**
     * Holds the nested RecyclerView that shows one chip per selected store.
     */
    static class SelectedStoreFilterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private RecyclerView rv;

        SelectedStoreFilterViewHolder(View itemView){
            super(itemView);
            container = itemView.findViewById(R.id.ll_selected_store_filters_container);
            rv = itemView.findViewById(R.id.rv_selected_store_filters);
        }
    }
}
