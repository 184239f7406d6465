/*
 * Home tab fragment that loads a discover feed list, puts a stories feed in front of it when one
 * comes back, and shows the result in a RecyclerView through HomeFragmentAdapter. getDiscoverList
 * requests the view data and then the stories, and update() then rewrites the feeds before handing
 * them to the adapter: it turns "ad" placeholders into banner containers, gives empty favorite
 * cards a placeholder item and drops other empty feeds. adViews, adViewContainers and adCounter
 * tie banner creation to its cleanup in clearAdViews, and scrollId carries the recommended-offers
 * paging token between update() and feedRequester until a five-minute timer blanks it. The two
 * broadcast receivers are registered in onCreate and unregistered in onDestroy; they keep the
 * favorite card and the story order in step with changes made elsewhere. Page views are tracked on
 * resume or unhide only while no story or offer is open.
 */
package nl.brabetor.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.activity.LocationActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.constants.enums.FlyerEnum;
import nl.brabetor.app.dataModel.neww.AdViewContainer;
import nl.brabetor.app.dataModel.neww.DiscoverV2;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.dataModel.neww.story.TypeStory;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.helper.AdHelper;
import nl.brabetor.app.helper.AnimationUtils;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.SearchController;
import nl.brabetor.app.helper.ToolTip;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.interfaces.NetworkCallbackDelegate;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.recyclerview.adapter.impl.HomeFragmentAdapter;
import nl.brabetor.app.recyclerview.decoration.MyDividerDecoration;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.service.realmEngine.RealmDataService;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.viewmodel.ChangeViewModel;
import nl.brabetor.app.viewmodel.LocationChangeViewModel;

public class HomeFragment extends BaseTabFragment implements EveryThingListener, View.OnClickListener {

    /**
     * 1000 * 60 * 5 = 300000 ms; after this long scrollIdHandler resets scrollId to "".
     */
    private static final long FIVE_MINUTES_DELAY = 1000 * 60 * 5;//5 minute timeout
    private DiscoverV2 discoverList;
    private RecyclerView rv;
    private HomeFragmentAdapter adapter;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Paging token from the recommended offers feed, sent with every getFeedItems call in
     * feedRequester; refreshed on each recommended offers response and blanked five minutes after
     * the latest one.
     */
    private String scrollId;

    /**
     * Static and shared by all instances; this class only ever sets it to true, in onItemClick,
     * and onResume and onHiddenChanged skip page tracking while it is true.
     */
    public static boolean storyIsOpen = false;

    /**
     * Registered with OfferFragment just before a page view is tracked, so dismissing an offer
     * sheet tracks the home page again; set to null in onDestroy.
     */
    OfferFragment.BottomSheetDismissListener dismissListener = this::trackPageView;
    /**
     * Every banner created since the last clearAdViews, kept so that each one can be destroyed.
     */
    private List<AdManagerAdView> adViews = new ArrayList<>();
    /**
     * Key is the index the ad placeholder had in the feed list when update() replaced it;
     * adListener uses the key to find the container again when its banner fails to load.
     */
    private Map<Integer, FeedObject> adViewContainers = new HashMap<>();
    /**
     * Number of banners created since the last clearAdViews; getCorrectAdUnit uses it to pick the
     * ad unit.
     */
    private int adCounter = 0;
    private int[] adUnits;
    /**
     * The stories feed inserted at index 0 of the current list, or null when none was added during
     * this load; the null check stops a second insertion.
     */
    private FeedObject storiesFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_list, container, false);

        rv = view.findViewById(R.id.recycler_view);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // feedRequester is the callback the adapter uses to page in more items for a feed.
        adapter = new HomeFragmentAdapter(this, this.cachePool(), this.feedRequester, "home");

        mSwipeContainer = view.findViewById(R.id.refContainer);
        // Existing banners are destroyed before the reload, so the new placeholders get fresh
        // views and the ad units start again from the first; false is passed for isShowWait.
        mSwipeContainer.setOnRefreshListener(() -> {
            clearAdViews();
            getDiscoverList(false);
        });

        mSwipeContainer.setColorSchemeColors(Color.rgb(201, 52, 55), Color.rgb(55, 91, 241), Color.rgb(247, 210, 62), Color.rgb(52, 163, 80));
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
        // Adds fixed extra spacing around each row and suppresses dividers next to the top ten
        // section.
        rv.addItemDecoration(new MyDividerDecoration(getActivity(), DividerItemDecoration.VERTICAL) {
            // dp values are converted to pixels once, in the initializer below, rather than on
            // every layout pass.
            private int topExtra, bottomExtra, bottomExtraForStories;

            {
                topExtra = ViewUtil.dpToPx(14);
                bottomExtra = ViewUtil.dpToPx(16);
                bottomExtraForStories = ViewUtil.dpToPx(6);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The top ten row gets no offsets at all, including none from the base decoration.
                if (view.getId() == R.id.top_ten_layout) {//not add anything when drawing the top 10 section
                    return;
                }
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

                outRect.top += topExtra;
                // Adapter position 0 gets 6dp below it and every other row gets 16dp; when stories
                // are present they sit at position 0, because getDiscoverList inserts them at
                // index 0. The top always gets an extra 14dp.
                outRect.bottom += (null != holder && holder.getBindingAdapterPosition() == 0) ? bottomExtraForStories : bottomExtra;
            }

            @Override
            protected boolean shouldDraw(View child, int left, int right) {
                if (child.getId() == R.id.top_ten_layout) {//not draw if is top 10 section
                    return false;
                }

                // Hides the divider under a child whose next attached child is the top ten row.
                // These are indexes among attached child views, not adapter positions, and the
                // last attached child falls through to the base check.
                int index = rv.indexOfChild(child);
                if (index >= 0) {
                    index += 1;
                    if (index < rv.getChildCount()) {
                        View lowerSibling = rv.getChildAt(index);
                        if (lowerSibling.getId() == R.id.top_ten_layout) {
                            return false;
                        }
                    }
                }

                return super.shouldDraw(child, left, right);
            }
        });

        // The provider is scoped to the activity, so these view models are the same instances that
        // other screens in the activity post to.
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        LocationChangeViewModel locationChangeViewModel = provider.get(LocationChangeViewModel.class);
        // A false value is ignored. A true value updates the city label, empties the list and
        // reloads it with the wait flag set.
        Observer<Boolean> reload = refresh -> {
            if (refresh) {
                if (getView() != null) {
                    TextView locationNameTextView = getView().findViewById(R.id.location_name);
                    locationNameTextView.setText(SettingsLocation.cityName());
                }
                adapter.clear();
                getDiscoverList(true);
            }
        };
        // Tied to the view lifecycle, so the observers are removed when the view is destroyed even
        // though the fragment remains.
        locationChangeViewModel.getLiveData().observe(getViewLifecycleOwner(), reload);
        // The settings report a new city or a removed account when their view goes.
        provider.get(ChangeViewModel.class).getUserChangedViewModel().observe(getViewLifecycleOwner(), reload);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is tracked only when the fragment is visible, no story or offer is open,
        // ClickStreamHelper allows HOME, and the current source section is not MY_LIST. The
        // dismiss listener is registered first so that a later offer dismissal tracks again.
        if (!isHidden() && !storyIsOpen && !OfferFragment.getIsOfferOpen() && ClickStreamHelper.shouldTrackPageView(ClickStreamPage.HOME) && !ClickStreamSourceManager.getCurrentClickStreamSource().getSourceSectionName().equals(ClickStreamSourceSection.MY_LIST.getStringValue())) {
            OfferFragment.setDismissListener(dismissListener);
            trackPageView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The same conditions as in onResume, applied when a hidden fragment is shown again.
        if (!hidden && !storyIsOpen && !OfferFragment.getIsOfferOpen() && ClickStreamHelper.shouldTrackPageView(ClickStreamPage.HOME) && !ClickStreamSourceManager.getCurrentClickStreamSource().getSourceSectionName().equals(ClickStreamSourceSection.MY_LIST.getStringValue())) {
            OfferFragment.setDismissListener(dismissListener);
            trackPageView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open tooltip and cancels the delayed tooltip that update() may have posted,
        // so that it does not appear after the pause.
        ToolTip.handleBackPress(requireActivity());
        tooltipHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void configureNavBar(View view) {
        super.configureNavBar(view);
        TextView locationNameTextView = view.findViewById(R.id.location_name);
        locationNameTextView.setText(SettingsLocation.cityName());
        locationNameTextView.setOnClickListener(this);

        final View searchCollapseView = view.findViewById(R.id.collapsable_view);
        // While search is open, the view above the search box is animated out of the way, and it
        // comes back when search closes.
        searchController = new SearchController(view, this::getChildFragmentManager, ClickStreamPage.HOME) {

            @Override
            public void openSearch(boolean resetInputBox) {
                AnimationUtils.hideViewUp(searchCollapseView);
                super.openSearch(resetInputBox);
            }

            @Override
            public void closeSearch() {
                AnimationUtils.showViewDown(searchCollapseView);
                super.closeSearch();
            }
        };

        // If the controller already reports an open search, the view is hidden at once without the
        // animation.
        if (searchController.isOpened()) {
            searchCollapseView.setVisibility(View.GONE);
        }

        // Focusing the input box is enough to open search; no explicit tap on a search button is
        // needed.
        searchController.inputBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchController.openSearch();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_name) {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.CLICK.getStringValue());
            // Started through the activity, so the result with OPEN_LOCATIONS_CODE is delivered to
            // the activity and not to this fragment.
            getActivity().startActivityForResult(new Intent(App.context(), LocationActivity.class), RequestCodes.OPEN_LOCATIONS_CODE);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The banners are always destroyed, but the list is reloaded only when the adapter holds
        // no items.
        clearAdViews();
        if (adapter.getItemCount() == 0) {
            getDiscoverList(true);
        }
    }

    /**
     * Rewrites the feed list in place before passing it to the adapter. position tracks the
     * current feed's index after removals. Example: [X with no elements and an unknown alias,
     * "ad"] removes X (position goes -1 and then back to 0), so the ad is replaced at index 0,
     * stored under key 0, and adCounter becomes 1.
     */
    public void update(DiscoverV2 data) {
        if (adapter != null) {
            List<FeedObject> feeds = data.getFeeds();
            int position = 0;
            Iterator<FeedObject> iterator = feeds.iterator();

            while (iterator.hasNext()) {
                FeedObject feed = iterator.next();
                // Only feeds without elements are rewritten; feeds that have elements pass through
                // unchanged apart from the scrollId check.
                if (feed.getElements() == null) {
                    if ("favorite_stores".equals(feed.alias)) {
                        addEmptyFavoriteCard(feed);

                    } else if ("ad".equals(feed.alias)) {
                        feeds.set(position, createAdViewContainer(position));
                        adCounter++;
                    } else {
                        // The decrement cancels the increment at the end of the loop, so position
                        // still equals the index of the next feed after the removal.
                        position--;
                        iterator.remove();
                    }
                }

                // Each recommended offers feed restarts the five-minute expiry and supplies the
                // scrollId that later page requests will use.
                if (RECOMMENDED_OFFERS.equals(feed.alias)) {
                    resetAndStartScrollIdTimer();
                    scrollId = feed.scrollId;
                }

                position++;
            }
            adapter.update(feeds);
        }

        final View searchBox = searchController != null ? searchController.inputBox : null;
        //display tooltip for search
        if (null != searchBox) {
            // Runs 800 ms later, and only if the fragment is still showing and
            // ToolTip.shouldShowGetAndSet allows the key "home_search".
            tooltipHandler.postDelayed(() -> {
                if (isShowing() && ToolTip.shouldShowGetAndSet("home_search")) {
                    ToolTip.show(getActivity(), new ToolTip.Builder()
                            .on(searchBox)
                            .hRadius(ViewUtil.dpToPx(6))
                            .texts(App.translations().SEARCH_FIND, App.translations().TOOLTIP_SEARCH)
                            .gravity(Gravity.BOTTOM)
                            .build());
                }
            }, 800);
        }

    }

    /**
     * The listener holds the position key. When loading fails, it finds the container's current
     * adapter index, removes the container from the loaded set, the items and the map, and then
     * notifies the removal at the index found beforehand.
     */
    private AdListener adListener(int adViewIndex) {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                int adIndex = adapter.getItems().indexOf(adViewContainers.get(adViewIndex));
                adapter.getLoadedAdViewContainers().remove(adViewContainers.get(adViewIndex));
                adapter.getItems().remove(adViewContainers.get(adViewIndex));
                adViewContainers.remove(adViewIndex);
                adapter.notifyItemRemoved(adIndex);
            }
        };
    }


    private AdManagerAdView createAdView(int adViewIndex) {
        // createAdView runs before update() increments adCounter, so the unit chosen is the one
        // for the current count.
        AdManagerAdView adAdView = AdHelper.createAdViewWithPlaceholderText(getAdSize(), getCorrectAdUnit(), adListener(adViewIndex));
        adViews.add(adAdView);
        return adAdView;
    }

    /**
     * Large banner on phones and leaderboard on tablets.
     */
    private AdSize getAdSize() {
        //ADMANAGER large banner
        AdSize adSize = AdSize.LARGE_BANNER;
        if (ViewUtil.isTablet(App.context())) {
            adSize = AdSize.LEADERBOARD;
        }

        return adSize;
    }

    /**
     * Destroys every stored banner and resets adCounter and both collections, so the next update()
     * again numbers ads from the first unit; returns early when nothing was created.
     */
    private void clearAdViews() {
        if (adViews.size() == 0) {
            return;
        }

        for (AdManagerAdView adView : adViews) {
            if (null != adView) {
                adView.destroy();
            }
        }
        adCounter = 0;
        adViews.clear();
        adViewContainers.clear();
    }

    /**
     * The first two ads use units 0 and 1, and every later ad alternates between 2 and 3. Example:
     * adCounter 2 gives (0)%2+2 = 2, 3 gives 3, 4 gives 2 and 5 gives 3.
     */
    private int getCorrectAdUnit() {
        if (adCounter < 2) {
            return adUnits[adCounter];
        } else {
            int id = (adCounter - 2) % 2 + 2;
            return adUnits[id];
        }
    }

    /**
     * Replaces the items with a single TypeFakeEmptyFav placeholder, so an empty favorites card
     * still has one element to render.
     */
    private void addEmptyFavoriteCard(FeedObject feed) {
        feed.items = new ArrayList<>();
        TypeFakeEmptyFav emptyFav = new TypeFakeEmptyFav();
        feed.items.add(emptyFav);
    }

    /**
     * The container wraps a newly created banner and is stored under its list index so that
     * adListener can remove it later.
     */
    private AdViewContainer createAdViewContainer(int position) {
        AdViewContainer adViewContainer = new AdViewContainer(createAdView(position));
        adViewContainer.alias = "ad";
        adViewContainers.put(position, adViewContainer);

        return adViewContainer;
    }

    @Override
    public void onClickShowAll(FeedObject data) {
        if (hostCallback != null) {
            hostCallback.onClickButtonShowAll(getParentFragment(), data);
        }
    }

    @Override
    public void onItemClick(ItemTypeV2 data, int position) {
        // Clicks are ignored once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (hostCallback != null) {
                // A story click opens the whole stories feed at the clicked position and marks a
                // story as open; if storiesFeed is null, the story goes through the generic item
                // click instead.
                if (data instanceof TypeStory && null != storiesFeed) {
                    hostCallback.onStoryClicked(storiesFeed, position);
                    storyIsOpen = true;
                } else {
                    hostCallback.onItemClick(data);
                }
            }
        }
    }

    /**
     * Cancels the previous expiry so that scrollId is blanked five minutes after the latest
     * recommended offers response; this handler is used for nothing else, so clearing all of its
     * messages is contained.
     */
    private void resetAndStartScrollIdTimer() {
        scrollIdHandler.removeCallbacksAndMessages(null);
        scrollIdHandler.postDelayed(() -> scrollId = "", FIVE_MINUTES_DELAY);
    }

    /**
     * Resets the story and loaded-ad state, then chains two requests: view data first and stories
     * second. update() runs from the stories callback in every outcome, so the list appears only
     * after the stories request finishes. A failed first request only stops the refresh spinner
     * and leaves the list as it was.
     */
    private void getDiscoverList(boolean isShowWait) {
        storiesFeed = null;
        adapter.getLoadedAdViewContainers().clear();

        RequestManager.getViewDataV2(getActivity(), wrap(new SimpleNetCallback<DiscoverV2>() {
            @Override
            public void onSuccess(DiscoverV2 data, int httpCode) {
                mSwipeContainer.setRefreshing(false);

                // Cleared again because the stories request that follows decides whether a stories
                // feed is inserted.
                storiesFeed = null;
                discoverList = data;
                RequestManager.getStories(getActivity(), 0, wrap(new SimpleNetCallback<FeedObject>() {
                    @Override
                    public void onSuccess(FeedObject feed, int httpCode) {
                        if (!Utility.isEmpty(feed.getElements())) {
                            // Guards against inserting the same stories feed into discoverList
                            // twice.
                            if (null == storiesFeed) {
                                storiesFeed = feed;
                                discoverList.getFeeds().add(0, feed);
                                update(discoverList);
                            }
                        }
                        else {
                            update(discoverList);
                        }

                        // When the user has not scrolled, the list is kept pinned to its first
                        // item, which may be the newly inserted stories row.
                        if (rv.computeVerticalScrollOffset() == 0) {
                            rv.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onFailure(Object result, String message, int httpCode) {
                        // If the stories request fails or returns an invalid response, the
                        // discover list is still shown, just without stories.
                        super.onFailure(result, message, httpCode);
                        update(discoverList);
                    }

                    @Override
                    public void onInvalidResponse() {
                        super.onInvalidResponse();
                        update(discoverList);
                    }
                }, isShowWait));
            }

            @Override
            public void onFailure(Object result, String message, int httpCode) {
                mSwipeContainer.setRefreshing(false);
            }
        }, isShowWait));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not just the view's, and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(App.context()).registerReceiver(favoriteChangeReceiver,
                new IntentFilter("fav_change"));
        LocalBroadcastManager.getInstance(App.context()).registerReceiver(storyViewReceiver,
                new IntentFilter("story_view"));

        // Order matters: getCorrectAdUnit gives the first two entries to the first two ads and
        // alternates the last two after that.
        adUnits = new int[]{R.string.ad_manager_home1_banner_unit_id,
                R.string.ad_manager_home2_banner_unit_id,
                R.string.ad_manager_home3_banner_unit_id,
                R.string.ad_manager_home4_banner_unit_id};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banners, drops the dismiss listener and undoes the registrations made in
        // onCreate.
        clearAdViews();
        dismissListener = null;
        LocalBroadcastManager.getInstance(App.context()).unregisterReceiver(favoriteChangeReceiver);
        LocalBroadcastManager.getInstance(App.context()).unregisterReceiver(storyViewReceiver);
        if (null != mSwipeContainer) {
            mSwipeContainer.setOnRefreshListener(null);
        }
    }

    @Override
    public void onFavoriteAdd(ItemTypeV2 data, int position) {
        changeFavoriteState(data);
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 data) {
        String favSnackBar = "";

        if (data instanceof TypeStore) {
            favSnackBar = RealmDataService.isStoreFavorite(data.id) ? AppUtils.getTextByKey(FlyerEnum.ALS_FAVORIET) : AppUtils.getTextByKey(FlyerEnum.VERVIJDER_favoriet);
        }

        if (!TextUtils.isEmpty(favSnackBar)) {
            if (hostCallback != null) {
                hostCallback.showSnackBar(favSnackBar);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first "favorite_stores" feed in the adapter, or -1 when the adapter
     * is null, empty or has no such feed.
     */
    private int getFavoriteCardIndex() {
        if (adapter != null && !Utility.isEmpty(adapter.getItems())) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                FeedObject feed = adapter.getItems().get(i);
                if ("favorite_stores".equals(feed.alias)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * If the store is no longer a favorite, removes the first element with the same id and puts
     * the placeholder back when the card becomes empty. Otherwise it drops a lone placeholder and
     * appends the store.
     */
    private void updateFavoriteCardJob(ItemTypeV2 data, FeedObject feed) {
        if (!RealmRuntime.getFavoriteStoreIds().contains(data.id)) {
            Iterator<ItemTypeV2> itemIterator = feed.getElements().iterator();
            while (itemIterator.hasNext()) {
                if (itemIterator.next().id == data.id) {
                    itemIterator.remove();
                    break;
                }
            }

            if (Utility.isEmpty(feed.getElements())) {
                addEmptyFavoriteCard(feed);
            }
        } else {
            if (feed.getElements().size() == 1) {
                ItemTypeV2 item = feed.getElements().get(0);
                if (item instanceof TypeFakeEmptyFav) {
                    feed.getElements().clear();
                }
            }

            feed.getElements().add(data);
        }
    }

    /**
     * Finds the first "favorite_stores" feed among the adapter items and returns silently when
     * there is none, then applies the same add or remove rules as updateFavoriteCardJob.
     */
    private void updateFavoriteCard(ItemTypeV2 data) {
        FeedObject feed = null;

        for (FeedObject c : adapter.getItems()) {
            if ("favorite_stores".equals(c.alias)) {
                feed = c;
                break;
            }
        }

        if (feed == null) {
            return;
        }

        if (!RealmRuntime.getFavoriteStoreIds().contains(data.id)) {
            Iterator<ItemTypeV2> itemIterator = feed.getElements().iterator();
            while (itemIterator.hasNext()) {
                if (itemIterator.next().id == data.id) {
                    itemIterator.remove();
                    break;
                }
            }

            if (Utility.isEmpty(feed.getElements())) {
                addEmptyFavoriteCard(feed);
            }
        } else {
            if (feed.getElements().size() == 1) {
                ItemTypeV2 item = feed.getElements().get(0);
                if (item instanceof TypeFakeEmptyFav) {
                    feed.getElements().clear();
                }
            }

            feed.getElements().add(data);
        }
    }

    /**
     * The view is registered against the current source first, and only then is the current source
     * replaced by a new HOME source, so the order of these two calls matters.
     */
    public void trackPageView() {
        ClickStreamHelper.registerPageView(ClickStreamPage.HOME, ClickStreamSourceManager.getCurrentClickStreamSource());
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.HOME);
    }

    /**
     * Handles "fav_change" broadcasts carrying a TypeStoreSimple under "store_info"; it updates
     * the favorite card and redraws the whole list.
     */
    private final BroadcastReceiver favoriteChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                TypeStoreSimple store = intent.getParcelableExtra("store_info");
                if (store != null && adapter != null) {
                    updateFavoriteCard(store);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment, and both handlers post their delayed runnables there.
     */
    private final Handler tooltipHandler = new Handler();
    private final Handler scrollIdHandler = new Handler();
    /**
     * Alias of the feed whose scrollId is tracked and whose responses restart the expiry timer.
     */
    public static final String RECOMMENDED_OFFERS = "recommended_offers";

    /**
     * On a "story_view" broadcast with an _id, finds the matching story in storiesFeed that is not
     * yet watched and records it as remembered and watched. It then moves the story to the end of
     * the feed or removes it, and redraws row 0.
     */
    private final BroadcastReceiver storyViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                int storyId = intent.getIntExtra("_id", -1);
                if (-1 == storyId) {
                    return;
                }

                if (null == storiesFeed || Utility.isEmpty(storiesFeed.getElements())) {
                    return;
                }

                TypeStory targetStory = null;
                for (ItemTypeV2 item : storiesFeed.getElements()) {
                    if (item instanceof TypeStory) {
                        TypeStory story = (TypeStory) item;
                        if (story.objectId == storyId && !RequestManager.isStoryWatched(story)) {
                            targetStory = story;
                            break;
                        }
                    }
                }

                if (null == targetStory) {
                    return;
                }

                //force remember the story
                TypeStory story = new TypeStory(storyId);
                AppUtils.rememberObject(story);
                RequestManager.rememberedStories.add(storyId);
                RequestManager.watchedStoryObjects.put(targetStory.objectId, targetStory);


                // Computed before the removal: it is true when every story is already loaded.
                // Example: total 5 with 5 loaded moves the story to the end, while total 12 with 5
                // loaded and pageSize 5 drops it from the list.
                boolean totalIsEqualToSize = (storiesFeed.total == storiesFeed.getElements().size());
                storiesFeed.getElements().remove(targetStory);

                //add the removed story as last story
                if (0 == storiesFeed.pageSize || totalIsEqualToSize) {
                    storiesFeed.getElements().add(targetStory);
                }
                // Position 0 is used because the stories feed is always inserted at index 0; the
                // "only_adapter" payload is handed to the adapter's partial bind.
                adapter.notifyItemChanged(0, "only_adapter");
            }
        }
    };

    /**
     * Called by the adapter to page a feed. The stories branch ignores the offset argument and
     * requests feed.offset + feed.pageSize (offset 0 with pageSize 10 asks for 10). A pageSize of
     * 0 reports "the end" as a failure with HTTP 200.
     */
    private final FeedCollectionAdapter.Requester feedRequester = (feed, offset, netCallback) -> {
        if (FeedItemView.getFeedItemViewType(feed) == FeedItemView.STORY) {
            if (feed.pageSize > 0) {
                RequestManager.getStories(getActivity(), feed.offset + feed.pageSize, new NetworkCallbackDelegate<FeedObject>(netCallback) {
                    @Override
                    public void onSuccess(FeedObject feed, int httpCode) {
                        super.onSuccess(feed, httpCode);
                        // Here feed is the response, which shadows the outer parameter; an empty
                        // page with a positive pageSize tells the adapter the end has been
                        // reached.
                        if (feed.pageSize > 0 && Utility.isEmpty(feed.getElements())) {
                            HomeFragment.this.adapter.onEndReached(0);
                        }
                    }
                });
            } else {
                netCallback.onFailure(null, "the end", HttpURLConnection.HTTP_OK);
            }
        } else {
            // Other feeds page by the given offset with the current scrollId; inside onSuccess,
            // feed is still the requested feed, which is used to detect recommended offers.
            RequestManager.getFeedItems(getActivity(), feed.alias, offset, scrollId, new NetworkCallbackDelegate<FeedObject>(netCallback) {
                @Override
                public void onSuccess(FeedObject newFeed, int httpCode) {
                    super.onSuccess(newFeed, httpCode);
                    if (RECOMMENDED_OFFERS.equals(feed.alias)) {
                        resetAndStartScrollIdTimer();
                        scrollId = newFeed.scrollId;
                    }
                }
            });
        }
    };
}
