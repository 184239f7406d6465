/*
 * Shows a flyer as a horizontally paged list of page images, loaded from a flyer id in the
 * launching intent, in a later intent or in saved state, and keeps the bars, page counter,
 * progress bar and analytics in step with the page on screen. The adapter works in absolute
 * positions; setCurrentPosition maps each one to a flyer and 0-based page through
 * getRelativeToFlierPageInfo, rebinds the bars through onFlierInvalidate when the flyer changes,
 * then calls onPageChanged for ads, page-view tracking and tooltips. pageCount counts one position
 * past a flyer's last real page, and a page index equal to the page count is accepted as that end
 * position. fetchFlier hands a loaded flyer to setData, then jumps to an offer or page id that
 * readFromIntent stored. The next-flyer button and onNewIntent share one path that clears the
 * pager and fetches again.
 */
package nl.brabetor.app.flyer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.UIAwareActivity;
import nl.brabetor.app.analytics.Analytics;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.constants.enums.FlyerEnum;
import nl.brabetor.app.dataModel.modelflyer.Hotspot;
import nl.brabetor.app.dataModel.modelflyer.HotspotsData;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelFlyer;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelNextFlyer;
import nl.brabetor.app.dataModel.neww.CountObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.helper.ActivityModes;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.BookmarkHelper;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.helper.ToolTip;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.interfaces.HostListenerBase;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.recyclerview.listener.FeedElementListener;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.views.HotSpotsContainerView;
import nl.brabetor.app.viewtracker.ImpressionTracker;
import nl.brabetor.app.webservice.translationService.model.Map;

import org.joda.time.LocalDateTime;

/**
 * Both HostListenerBase callbacks live here: onItemClick opens an offer sheet and addFragment does
 * nothing; AdapterCallback, further down, receives the pager's own item events.
 */
public class FlyerActivity extends UIAwareActivity implements HostListenerBase {

    //views on instance for animations
    private TextView gridButton;
    /**
     * Disabled from the tap until the next-flyer request answers, so a second tap cannot start a
     * parallel request; onFlierInvalidate enables it again for each flyer it binds.
     */
    private TextView nextFlyerButton;
    private TextView offersButton;
    /**
     * Together with bottomTabBar, slid off screen by toggleActionButtons through negative margins;
     * their heights also set the end-page insets and the clipping of hotspot tooltips when the
     * pages run underneath them.
     */
    private View topAppBar;
    private View bottomTabBar;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private ImageView imageFavorite;
    private ImageView shoppingListIcon;
    private TextView shoppingListBadge;
    private FrameLayout shoppingListContainer;
    /**
     * Filled in proportion to the current position among pageCount positions; onScrolled moves it
     * during a swipe and invalidateScrollDx sets it directly after a jump.
     */
    private ProgressBar pageProgressBar;
    private LinearLayout titleContainer;
    /**
     * Snackbar-like strip used by animateLayoutMessage for favorite added or removed messages;
     * hidden at once when the bars are hidden.
     */
    private TextView layoutMessage;
    private ImageView openMenuFab;
    //members
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds pages at absolute positions; getRelativeToFlierPageInfo turns a position into a flyer
     * and its 0-based page, and getAbsolutePosition does the reverse.
     */
    private FlyerOverviewAdapter adapter;
    /**
     * True while the bars are hidden; flipped as soon as a toggle animation starts, not when it
     * ends.
     */
    private boolean actionButtonsHidden;
    /**
     * Horizontal pixels scrolled, summed from onScrolled deltas and reset to width times page by
     * invalidateScrollDx after any jump, so the progress bar is right when scrolling resumes.
     */
    private int totalDx;
    /**
     * Page count of the current flyer plus one for the end position; 0 until the first flyer is
     * bound, and onScrolled skips its division while it is 0.
     */
    private int pageCount;
    /**
     * Flyer owning the page at currentPosition; replaced by onFlierInvalidate whenever a swipe
     * crosses into another flyer held by the adapter.
     */
    private ResponseModelFlyer currentFlier;
    /**
     * Absolute adapter position, not a page number; setCurrentPosition writes it only after its
     * callbacks have run, so they still see the previous value.
     */
    private int currentPosition = 0;
    /**
     * Set when a scroll stops while offline, so connectedToNetwork can rebind all pages once the
     * connection returns.
     */
    private boolean noNetFromImageLoad;
    /**
     * Set by the share button so that the next onResume, on return from the share sheet, does not
     * register another page view.
     */
    private boolean sharePressed = false;
    /**
     * True when the layout puts the pager below the progress bar, so the bars never cover a page;
     * then end pages get no insets and hotspot tooltips are not clipped.
     */
    private boolean isImageViewerWrapped;

    /**
     * Extra pixels the layout manager lays out beyond the screen, so a neighbouring page is bound
     * before it scrolls in.
     */
    private final int LIST_EXTRA_CACHE = 200;
    /**
     * Store of the current flyer, read at tap time by the title and offers button and used as key
     * of the offer-count cache.
     */
    private int storeId;
    /**
     * Offer count per store id, filled by the first count request for a store, so returning to a
     * flyer of the same store shows the count without another request.
     */
    private HashMap<Integer, Integer> offersCountMap = new HashMap<>();

    /**
     * Rebinds every page once after a scroll stop noted the missing connection, so page images are
     * bound again now that the network is back.
     */
    @Override
    protected void connectedToNetwork() {
        super.connectedToNetwork();
        if (noNetFromImageLoad) {
            noNetFromImageLoad = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 0-based page to open when data arrives, taken from the intent's 1-based page or from saved
     * state; setData also accepts the end position, equal to the page count.
     */
    private int initialPosition;
    /**
     * Offer and page ids from the intent, 0 when absent; fetchFlier jumps to the page holding
     * offerId first and only looks at pageId when no offer is given.
     */
    private int offerId;
    private int pageId;

    /**
     * Keeps the flyer id and its 1-based page so onCreate can refetch and reopen the same page;
     * nothing is saved before a flyer has loaded. Example: with 10 pages, index 3 saves 4 and is
     * restored as 3; the end position (index 10) saves 11 and restores to 10; any larger index
     * saves 1.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFlier != null && adapter != null) {
            outState.putInt(Tag.FLYER_ID, currentFlier.getId());
            Pair<ResponseModelFlyer, Integer> flierPageInfo = adapter.getRelativeToFlierPageInfo(currentPosition);
            if (flierPageInfo != null) {
                // stored 1-based, restored as a 0-based position
                outState.putInt(Tag.FLYER_NUMBER_PAGE,
                        flierPageInfo.second <= currentFlier.getPages().size()
                                ? flierPageInfo.second + 1 : 1
                );
            }
        }
    }

    /**
     * Id of the flyer an ad was last requested for, -1 before any, so onPageChanged asks the
     * adapter for one ad per flyer.
     */
    private int currentFlyerIdForAd = -1;

    /**
     * Handles both a new launch intent and the intent built by the next-flyer button; an intent
     * with no flyer id, or with -1, changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newFlyerId = intent != null ? intent.getIntExtra(Tag.FLYER_ID, -1) : -1;
        if (newFlyerId != -1) {// a flyer id means another flyer has to be shown
            // Old pages are dropped and both positions reset before reading, so a page number in
            // the new intent overrides the reset and otherwise the new flyer opens on its first
            // page.
            adapter.clear();
            initialPosition = currentPosition = 0;
            readFromIntent(intent);
            fetchFlier(intent.getIntExtra(Tag.FLYER_ID, 0));
        }
    }

    /**
     * Points at the heart icon below it; used at a flyer's end position and as the first of the
     * guide tooltips.
     */
    private void showFavoriteTooltip() {
        ToolTip.show(this, new ToolTip.Builder()
                .on(imageFavorite)
                .texts(App.translations().CREATING_FAVORITES, App.translations().TOOLTIP_ADD_FAVORITE)
                .hPadding(ViewUtil.dpToPx(4))
                .hRadius(ViewUtil.dpToPx(30))
                .gravity(Gravity.BOTTOM)
                .build()
        );
    }

    private void showMenuToolTip() {
        ToolTip.show(this, new ToolTip.Builder()
                .on(openMenuFab)
                .texts(App.translations().HIDE_MENU, App.translations().TOOLTIP_FLYER_HIDE_MENU)
                .hRadius(ViewUtil.dpToPx(24))
                .gravity(Gravity.TOP)
                .build()
        );
    }

    /**
     * Highlights a hotspot rectangle given in activity coordinates; tapping the highlight runs
     * onTap, which maybeShowSomeGuides sets to open the hotspot's offer.
     */
    public void showHotspotTip(Rect rect, String storeName, Runnable onTap) {
        String body = Utility.format(App.translations().TOOLTIP_HOTSPOT, storeName);
        ToolTip.show(this, rect, new ToolTip.Builder()
                .texts(App.translations().HOTSPOTS, body)
                .hRadius(ViewUtil.dpToPx(4))
                .highlightColor(Color.parseColor("#4effffff"))
                .onClick(onTap)
                .build()
        );
    }

    private void showNextFlyerTooltip() {
        ToolTip.show(this, new ToolTip.Builder()
                .on(nextFlyerButton)
                .texts(App.translations().NEXT_FLYER, App.translations().TOOLTIP_NEXT_FLYER)
                .hRadius(ViewUtil.dpToPx(6))
                .gravity(Gravity.TOP)
                .build()
        );
    }

    /**
     * Only offers react; the checks skip the sheet when the activity is ending or its state is
     * saved, since a fragment transaction committed after state saving throws
     * IllegalStateException.
     */
    @Override
    public void onItemClick(ItemTypeV2 item) {
        if (!isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
            if (item instanceof TypeOffer)
                OfferFragment.newInstance(item.id).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * True once more than one day has passed since the stored time of the seen-flyer list.
     */
    private Boolean shouldResetNextFlyersSeenAfterOneDay() {
        LocalDateTime dateTimeFlyerSeen = new LocalDateTime(SharedPreferencesHelper.getDateNextFlyersSeen());
        return LocalDateTime.now().isAfter(dateTimeFlyerSeen.plusDays(1));
    }

    /**
     * Order matters: readFromIntent runs before setupActivity, so its setCurrentPosition call
     * finds no adapter and only records currentPosition; the saved-state branch then replaces the
     * intent values, and fetchFlier is started before the impression tracker is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.lockOrientation(this);

        // The seen-flyer list sent with next-flyer requests is emptied at most once a day, and the
        // date is stamped again so the next day starts a new window.
        if (shouldResetNextFlyersSeenAfterOneDay()) {
            SharedPreferencesHelper.setDateNextFlyersSeen();
            SharedPreferencesHelper.removeData(App.getAppContext(), Tag.NEXT_FLYER_IDS_SEEN);
        }

        // Paired with onResume, which installs this activity's dismissListener, and onStop, which
        // hands getPreviousDismissListener() back to OfferFragment.
        OfferFragment.setPreviousDismissListener();
        setContentView(R.layout.activity_flyer);

        // A missing intent is replaced by an empty one, so every extra falls back to its default
        // and flyerId becomes 0.
        Intent intent = (getIntent() != null) ? getIntent() : new Intent();
        readFromIntent(intent); // this may leave offerId present if any
        int flyerId = intent.getIntExtra(Tag.FLYER_ID, 0);

        setupActivity();
        // The title area opens the store; storeId is read at tap time, so it follows flyer changes
        // during swiping.
        titleContainer.setOnClickListener(v -> {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.STORE_NAME.getStringValue());
            startActivity(ActivityModes.getIntent("view_store", storeId).putExtra("extra.from.parent", true));
        });

        // load and set data according to intent
        if (savedInstanceState != null && savedInstanceState.containsKey(Tag.FLYER_ID)) {
            flyerId = savedInstanceState.getInt(Tag.FLYER_ID);
            // restore the saved page position
            initialPosition = currentPosition = savedInstanceState.getInt(Tag.FLYER_NUMBER_PAGE, 1) - 1;
            // Intent jumps are cancelled so fetchFlier takes its last branch and keeps the
            // restored page instead of moving to an offer or page id. Example: a saved page of 4
            // gives position 3.
            offerId = 0;
            pageId = 0;
        }

        fetchFlier(flyerId);
        // bindImpressionTracker and unBindImpressionTracker reach this tracker through the
        // context, and onDestroy releases it.
        impressionTracker = new ImpressionTracker(this, 700);
    }

    private final List<String> visitedFlyerIds = new ArrayList<>();

    /**
     * Loads a flyer by id; a flyer without pages is still reported to analytics, but it is never
     * shown and the seen list and page jumps are skipped for it.
     */
    private void fetchFlier(final int flyerId) {
        RequestManager.getFlier(this, flyerId, wrap(new SimpleNetCallback<ResponseModelFlyer>() {
            @Override
            public void onSuccess(ResponseModelFlyer responseModelFlyer, int code) {
                Analytics.sendFlierOpen(responseModelFlyer.getName(), responseModelFlyer.getStoreName());

                if (Utility.isEmpty(responseModelFlyer.getPages())) return;

                setData(responseModelFlyer);

                // save to shared preference for next flyers seen
                String nextFlyersSeenFromSharedPreferences = SharedPreferencesHelper.getNextFlyerIdsSeen();
                // Seen ids are kept as one string, each id followed by ", " (e.g. "5, 12, "), and
                // sent with the next-flyer request. The check looks for the whole id.
                if (!(", " + nextFlyersSeenFromSharedPreferences).contains(", " + flyerId + ", ")) {
                    // Example: stored "5, 12, " and flyerId 2: ", 5, 12, " holds no ", 2, ", so
                    // the string becomes "5, 12, 2, "; for flyerId 12 the match is found and
                    // nothing is written. The leading ", " lets the first id match too.
                    StringBuilder nextFlyerIdsSeenBuilder = new StringBuilder(nextFlyersSeenFromSharedPreferences);
                    nextFlyerIdsSeenBuilder.append(flyerId).append(", ");
                    SharedPreferencesHelper.setNextFlyerIdsSeen(nextFlyerIdsSeenBuilder.toString());
                }

                // An offer id wins over a page id. If no page holds the offer, the initial
                // position stays and onPageChanged is not called from here.
                if (offerId > 0) {
                    focusOnPageWithOffer(responseModelFlyer, offerId);
                    // The offer sheet is opened right away only when the launching intent asks for
                    // it, and then without its enter animation.
                    if (getIntent() != null && getIntent().getBooleanExtra("show_offer", false)) {
                        openHotspotOffer(offerId, flyerId, true);
                    }
                } else if (pageId > 0) {
                    focusOnPage(responseModelFlyer);
                } else {
                    // Without a jump target the page already placed by setData is reported, which
                    // registers its page view and may show tooltips.
                    onPageChanged(currentFlier, currentPosition);
                }
            }
        }));
    }


    /**
     * Searches the given flyer's pages for a hotspot whose id equals the offer id and selects that
     * page through onPageSelected; pages without hotspots are skipped and nothing happens if no
     * hotspot matches.
     */
    private void focusOnPageWithOffer(ResponseModelFlyer flyer, int offerId) {
        // break outer stops at the first page holding the offer, so if an offer sits on several
        // pages, the first of them is selected.
        outer:
        for (int i = 0; i < flyer.getPages().size(); i++) {
            HotspotsData hotspots = flyer.getPages().get(i).getHotspots();
            if (hotspots == null || Utility.isEmpty(hotspots.hotspotList)) continue;
            for (Hotspot hotspot : hotspots.hotspotList) {
                if (offerId == (hotspot.id)) {
                    onPageSelected(i);
                    break outer;
                }
            }
        }
    }

    /**
     * Selects the first page whose id equals pageId; with no match the pager stays where it is.
     */
    private void focusOnPage(ResponseModelFlyer flyer) {
        for (int i = 0; i < flyer.getPages().size(); i++) {
            if (pageId == flyer.getPages().get(i).getId()) {
                onPageSelected(i);
                break;
            }
        }
    }

    /**
     * Fills pageId and offerId, using 0 for absent extras, and turns an optional 1-based page
     * number into initialPosition. Example: a page number of 3 gives initialPosition 2; 0 or no
     * extra keeps the current value.
     */
    private void readFromIntent(Intent intent) {
        pageId = intent.getIntExtra(Tag.FLYER_PAGE_ID, 0);
        offerId = intent.getIntExtra(Tag.FLYER_PAGE_OFFER_ID, 0);
        // optional 1-based page number
        int requestPage = intent.getIntExtra(Tag.FLYER_NUMBER_PAGE, 0);
        if (requestPage != 0) {
            initialPosition = requestPage - 1;// 0 based page
            // In onCreate the adapter does not exist yet, so this only stores currentPosition.
            setCurrentPosition(initialPosition);
        }
    }

    /**
     * Finds the views and wires the pager and the buttons that do not depend on a flyer; the
     * flyer-dependent listeners are set later in onFlierInvalidate.
     */
    private void setupActivity() {
        // On large and extra-large screens the window goes fullscreen.
        if (isTablet(this)) {
            hideStatusBar();
        }
        topAppBar = findViewById(R.id.top_bar);
        bottomTabBar = findViewById(R.id.bottom_bar);
        pageProgressBar = findViewById(R.id.page_progress);
        loadingView = findViewById(R.id.layout_progress);
        ImageView tabBarCloseView = findViewById(R.id.tab_bar_close_icon);
        openMenuFab = findViewById(R.id.openMenuFab);
        openMenuFab.setOnClickListener(v -> toggleActionButtons());
        titleContainer = findViewById(R.id.flyer_title_container);
        textViewTitle = findViewById(R.id.tv_tab_bar_title);
        textViewDescription = findViewById(R.id.tv_tab_bar_description);
        layoutMessage = findViewById(R.id.layoutMessage);

        // Name and date from the intent fill the bar before the request returns; onFlierInvalidate
        // later replaces them with the store name and period.
        Intent intent = getIntent() != null ? getIntent() : new Intent();
        String flyerName = intent.getStringExtra(Tag.FLYER_NAME);
        String strDate = intent.getStringExtra(Tag.FLYER_DATE_FOR_VIEW);
        if (flyerName != null) textViewTitle.setText(flyerName);
        if (strDate != null) textViewDescription.setText(strDate);

        imageFavorite = findViewById(R.id.tab_bar_favorite_icon);
        shoppingListIcon = findViewById(R.id.tab_bar_shopping_list_icon);
        shoppingListBadge = findViewById(R.id.shopping_list_badge);
        shoppingListContainer = findViewById(R.id.shopping_list_container);
        nextFlyerButton = findViewById(R.id.next_flyer_btn);
        nextFlyerButton.setText(App.translations().NEXT_FLYER);
        offersButton = findViewById(R.id.offers_btn);
        offersButton.setText(App.translations().OFFERS);
        gridButton = findViewById(R.id.grid_btn);

        recyclerView = findViewById(R.id.imageRecyclerView);
        // The pager does not save its own scroll state; the page is restored through
        // FLYER_NUMBER_PAGE and initialPosition instead.
        recyclerView.setSaveEnabled(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Reads the layout's BELOW rule: if the pager sits under the progress bar, the bars are
        // outside the page area.
        isImageViewerWrapped = layoutParams.getRules()[RelativeLayout.BELOW] == pageProgressBar.getId();
        adapter = new FlyerOverviewAdapter(this, recyclerView, new AdapterCallback());
        // Any pending scroll restoration waits until the adapter has items, which here is after
        // setData.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return LIST_EXTRA_CACHE;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // No item animator, so the payload updates that show hotspots redraw pages in place
        // without change animations.
        recyclerView.setItemAnimator(null);

        // Snaps each fling to exactly one page.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Running total of horizontal pixels scrolled; reset only by invalidateScrollDx.
                totalDx += dx;
                if (pageCount > 0 && recyclerView.getWidth() > 0) {
                    // One position's share plus the scrolled fraction, in integer math. Example:
                    // max 100, 10 pages so pageCount 11, width 1000 and totalDx 3000: 100/11 = 9
                    // plus 300000/11000 = 27 gives 36, the same value invalidateScrollDx sets for
                    // page 3.
                    int progress = pageProgressBar.getMax() / pageCount +
                            pageProgressBar.getMax() * totalDx / (recyclerView.getWidth() * pageCount);
                    pageProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After a snap settles, the last visible item is taken as the current page;
                    // the extra layout space does not count as visible.
                    int currentPos = layoutManager.findLastVisibleItemPosition();

                    // Only a real change of position updates it, so repeated idle states on the
                    // same page do no work; the payload redraw is what shows hotspots on a page
                    // the first time.
                    if (currentPos != RecyclerView.NO_POSITION && currentPosition != currentPos) {
                        setCurrentPosition(currentPos);
                        //refresh page items to trigger first time show hotspots
                        ViewUtil.postJobInRecyclerView(() -> adapter.notifyItemChanged(currentPos, "show_hot_spots"), recyclerView);
                    }

                    // to know user was offline when drawable was loaded
                    if (!App.isOnline()) {
                        // Checked on every stop: the flag lets connectedToNetwork rebind pages
                        // later, and the user is told now.
                        noNetFromImageLoad = true;
                        showNoNetworkDialog();
                    }
                }
            }
        });

        tabBarCloseView.setOnClickListener(v -> {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.BACK.getStringValue());
            finishActivity();
        });

        imageFavorite.setOnClickListener(v -> {
            if (currentFlier != null) {
                // BookmarkHelper receives a supplier of the wrapped callback; on success the
                // message, heart and pages are refreshed and a local item_change broadcast lets
                // other screens react.
                BookmarkHelper.updateFavoriteState(currentFlier.getStore(), this, null, () -> wrap(new SimpleNetCallback<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> ids, int code) {
                        onFavoriteResult(currentFlier.getStoreId());
                        LocalBroadcastManager.getInstance(App.context()).sendBroadcast(new Intent("item_change").putExtra("what", "flier"));
                    }
                }));
            }
        });

        shoppingListIcon.setOnClickListener(v -> {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.MY_LIST.getStringValue());
            startActivity(ActivityModes.getIntent("view_tab", 3));
        });
    }

    /**
     * Releases the bitmaps of attached page holders only; other holder types keep their images.
     */
    private void clearImageDrawablesInRecyclerView() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder currentViewHolder = recyclerView.findContainingViewHolder(childView);
            if (currentViewHolder instanceof FlyerOverviewAdapter.PageItemViewHolder)
                ((FlyerOverviewAdapter.PageItemViewHolder) currentViewHolder).imageView.setImageDrawable(null);
        }
    }

    /**
     * Called from onStop: images are dropped while the screen is hidden and a posted full rebind
     * loads them again; any exception is only reported to Crashlytics so stopping never fails
     * here.
     */
    private void preventOOM() {
        try {
            clearImageDrawablesInRecyclerView();
            ViewUtil.postJobInRecyclerView(() -> adapter.notifyDataSetChanged(), recyclerView);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Registers a page view again when an offer sheet closes and the user is back on the flyer
     * page.
     */
    OfferFragment.BottomSheetDismissListener dismissListener = this::trackPageView;

    /**
     * Restores the dismiss listener handed over by OfferFragment and frees page images.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sharePressed = false;
        OfferFragment.setDismissListener(OfferFragment.getPreviousDismissListener());
        preventOOM();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (currentFlier != null)//show correct state in case of user came back from login page in case of no bookmark state
            setStoreStatus(RealmRuntime.getFavoriteStoreIds().contains(currentFlier.getStoreId()));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    /**
     * Central place for a page change. Example: in a 10-page flyer a pair (flyer, 10) is the end
     * position; the counter shows 10/10, hidden bars come back if the store is not a favorite, and
     * the stored page number becomes 11. With no pair, only currentPosition changes.
     */
    private void setCurrentPosition(int position) {
        Pair<ResponseModelFlyer, Integer> flyerPagePair = adapter != null ? adapter.getRelativeToFlierPageInfo(position) : null;
        if (flyerPagePair != null) {
            Log.d("pair_me", flyerPagePair.second + " " + flyerPagePair.first.getName());
            // Crossing into another flyer rebinds title, buttons, progress and offer count before
            // the page is reported.
            if (currentFlier != flyerPagePair.first)
                onFlierInvalidate(flyerPagePair.first, flyerPagePair.second);
            if (actionButtonsHidden && flyerPagePair.first.getPages().size() == flyerPagePair.second && !RealmRuntime.getFavoriteStoreIds().contains(flyerPagePair.first.getStoreId()))//shows the buttons again at the end of the flyer when the store is not a favorite
                toggleActionButtons();
            // The counter never passes the page count, so the end position shows as the last page.
            gridButton.setText(Math.min(flyerPagePair.second + 1, flyerPagePair.first.getPages().size()) + "/" + flyerPagePair.first.getPages().size());
            onPageChanged(currentFlier, flyerPagePair.second);
            //we need to store page number on each swipe. so in case it is killed or destroyed .last position will be saved
            SharedPreferencesHelper.putInt(Tag.FLYER_NUMBER_PAGE, flyerPagePair.second + 1);

        }
        // Written last: onFlierInvalidate and onPageChanged above still see the previous position.
        currentPosition = position;
    }

    /**
     * page is 0-based within the given flyer, and a value equal to the page count is the end
     * position.
     */
    private void onPageChanged(ResponseModelFlyer flyer, int page) {
        if (flyer != null) {
            //page is 0 based
            //ADS IMPLEMENTATION
            boolean canLoadAd = //load once per flyer, near its last pages
                    page >= (flyer.getPages().size() - 3)
                            && currentFlyerIdForAd != flyer.getId();
            // Example: 10 pages gives 10 - 3 = 7, so reaching page 7, 8, 9 or the end position
            // requests an ad once; later pages of the same flyer do not ask again.
            if (canLoadAd) {
                currentFlyerIdForAd = flyer.getId();
                adapter.loadAd();
            }
            /*Important To Track this for analytics*/
            if (page < flyer.getPages().size()) {//not last page
                // Real pages are reported to analytics; params is stored for trackPageView, with a
                // 1-based pagenumber.
                Analytics.sendFlierPageView(flyer.getName(), flyer.getStoreName(), page);
                HashMap<String, Object> params = new HashMap<>();
                params.put("pagenumber", String.valueOf(page + 1)); // this also matches index page number with actual page number
                this.params = params;
                // When the click-stream source page is OFFER, no page view is registered here.
                if (ClickStreamSourceManager.getCurrentClickStreamSource().getSourcePage().equals(ClickStreamPage.OFFER)) {
                } else {
                    trackPageView();
                }
            } else {
                // End position: the page view carries last_page and is always registered.
                HashMap<String, Object> params = new HashMap<>();
                params.put("pagenumber", String.valueOf(page + 1));
                params.put("last_page", true);
                this.params = params;
                trackPageView();
                //show favorite store tooltip	if not in favorite
                if (RealmRuntime.getFavoriteStoreIds().isEmpty() && didNotShowToolTipThisWeek()) {
                    // The favorite tooltip appears here only for users with no favorite stores at
                    // all and at most once a week; the date is stamped before showing.
                    setLastDateFavoriteStoreFlyerEnd();
                    showFavoriteTooltip();
                }
            }
            // Guides wait while any tooltip is already on screen.
            if (!ToolTip.hasToolTipView(this)) {
                maybeShowSomeGuides(flyer, page);
            }
            // Following click-stream events are attributed to swiping.
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.SWIPE.getStringValue());
        }
    }

    private void setLastDateFavoriteStoreFlyerEnd() {
        SharedPreferencesHelper.setFavoriteStoreFlyerEndDate();
    }


    /**
     * True once more than a week has passed since the favorite tooltip was last stamped.
     */
    private Boolean didNotShowToolTipThisWeek() {
        LocalDateTime dateTimeFavoriteStoreFlyerEnd = new LocalDateTime(SharedPreferencesHelper.getFavoriteStoreFlyerEndDate());
        return LocalDateTime.now().isAfter(dateTimeFavoriteStoreFlyerEnd.plusWeeks(1));
    }

    /**
     * Shows at most one guide per call, in this order: favorite; then next-flyer and menu once the
     * hotspot guide is no longer due; otherwise a hotspot guide on this page, or the menu guide
     * when the page has no hotspots.
     */
    private void maybeShowSomeGuides(ResponseModelFlyer flyer, int page) {
        // show tooltip at the favorite icon
        if (ToolTip.shouldShowGetAndSet("flier_fav")) {
            setLastDateFavoriteStoreFlyerEnd();
            showFavoriteTooltip();
            return;
        }

        // Once the hotspot guide is no longer due, the next-flyer tip comes before the menu tip
        // and the hotspot code below does not run.
        if (!ToolTip.shouldShow("hotspot")) {
            if (ToolTip.shouldShowGetAndSet("next_flyer")) {
                showNextFlyerTooltip();
                return;
            }
            if (ToolTip.shouldShowGetAndSet("flier_menu")) {
                showMenuToolTip();
            }
            return;
        }
        // A null flyer or a page outside 0 to size - 1, which includes the end position, gets no
        // hotspot guide.
        if (flyer == null) return;
        // show tooltip at hotspot if any
        if (page < 0 || page >= flyer.getPages().size()) return;
        HotspotsData hotspots = flyer.getPages().get(page).getHotspots();
        if (hotspots == null || Utility.isEmpty(hotspots.hotspotList)) {
            if (ToolTip.shouldShowGetAndSet("flier_menu")) {
                showMenuToolTip();
            }
            return;
        }

        // getChild receives the page's own size and the pager's size; the bounds it returns are
        // taken relative to the pager, and the offset below turns them into activity coordinates.
        int[] pageSize = new int[]{hotspots.pageWidth, hotspots.pageHeight};
        int[] containerSize = new int[]{recyclerView.getWidth(), recyclerView.getHeight()};
        Rect toShow = null;
        Hotspot current = null;
        // The first hotspot by smallest y2 that getChild accepts is used; if none is accepted no
        // tip is shown.
        for (Hotspot hotspot : getSortedHotSpots(hotspots.hotspotList)) {
            HotSpotsContainerView.Child child = HotSpotsContainerView.getChild(hotspot, pageSize, containerSize);
            if (child != null) {
                current = hotspot;
                toShow = child.bounds();
                break;
            }
        }
        if (toShow == null) return;
        // adjust to display
        toShow.offset(0, ViewUtil.getViewBoundsInActivity(this, recyclerView).top);
        // When the bars overlay the pages and are visible, the highlight is clipped so it is not
        // hidden behind them. Example: top bar 56 px plus progress 4 px gives 60; a rect with top
        // 30 that crosses that band gets top 60.
        if (!isImageViewerWrapped && !actionButtonsHidden) {
            int topBarHeight = topAppBar.getHeight() + pageProgressBar.getHeight();
            if (Rect.intersects(toShow, new Rect(0, 0, topAppBar.getWidth(), topBarHeight))) {
                toShow.top = topBarHeight;
            }
            Rect tabBarRect = ViewUtil.getViewBoundsInActivity(this, bottomTabBar);
            if (Rect.intersects(toShow, tabBarRect)) {
                toShow.bottom = tabBarRect.top;
            }
        }
        final Hotspot finalCurrent = current;
        // The hotspot guide is marked before it is shown.
        ToolTip.remember("hotspot");
        // finalCurrent is non-null here because current and toShow are set together.
        showHotspotTip(toShow, flyer.getStoreName(), () -> openHotspotOffer(finalCurrent.id, flyer.getId(), false));
    }

    /**
     * Sorts a copy by y2 ascending, so the hotspot list itself keeps its order.
     */
    private List<Hotspot> getSortedHotSpots(List<Hotspot> original) {
        ArrayList<Hotspot> sorted = new ArrayList<>(original);
        Collections.sort(sorted, (o1, o2) -> (int) (o1.y2 - o2.y2));
        return sorted;
    }

    /**
     * True for screens in the large or xlarge size bucket.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the stored page number so a later flyer does not reopen on it, finishes with a
     * slide-down, and opens the main screen when this activity was the task's root.
     */
    public void finishActivity() {
        // Read before finish() so it describes the task as it was.
        boolean isRoot = isTaskRoot();
        SharedPreferencesHelper.removeData(App.getAppContext(), Tag.FLYER_NUMBER_PAGE);
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_down);
        if (isRoot) {// opened on its own (e.g. deep link): return to the main screen
            startActivity(new Intent(App.getAppContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Back first closes an open tooltip, then pops any fragment on the back stack, and only then
     * leaves the flyer.
     */
    @Override
    public void onBackPressed() {
        if (!ToolTip.handleBackPress(this)) {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.BACK.getStringValue());
            int count = getSupportFragmentManager().getBackStackEntryCount();//all fragments and dialog fragments are attached to support v4 fragment manager
            if (count > 0) {
                super.onBackPressed();
            } else
                finishActivity();
        }
    }

    /**
     * Slides both bars out or back over 300 ms by animating their outer margins between 0 and
     * minus their own heights. Example: top bar 56 px; hiding takes value from 1 to 0, so
     * topMargin moves from 0 to -56.
     */
    private void toggleActionButtons() {
        // Heights are read once at the start, so a layout change during the animation is not
        // followed.
        int bottomTabHeight = bottomTabBar.getHeight();
        int topTabHeight = topAppBar.getHeight();
        ValueAnimator animator;
        if (!actionButtonsHidden) {
            layoutMessage.setVisibility(View.GONE);
            openMenuFab.setImageResource(R.drawable.ic_menu_lines);
            animator = ValueAnimator.ofFloat(1, 0);
        } else {
            openMenuFab.setImageResource(R.drawable.ic_flyer_menu_down);
            animator = ValueAnimator.ofFloat(0, 1);
        }
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topAppBar.getLayoutParams();
            lp.topMargin = (int) (topTabHeight * (value - 1));
            lp = (ViewGroup.MarginLayoutParams) bottomTabBar.getLayoutParams();
            lp.bottomMargin = (int) (bottomTabHeight * (value - 1));
            bottomTabBar.requestLayout();
            topAppBar.requestLayout();
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
        // Flipped when the animation starts, so a second tap reverses from the new state.
        actionButtonsHidden = !actionButtonsHidden;
    }

    public void setStoreStatus(boolean isFavorite) {
        imageFavorite.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), isFavorite ? R.drawable.ic_heart_fill : R.drawable.ic_heart_stroke_gray));
    }

    /**
     * The badge shows the number of items from getShoppingItems(false) and disappears at 0.
     */
    public void setShoppingListBadgeCount() {
        int badgeListNumber = BrabetorAsyncRealm.getShoppingItems(false).size();
        if (badgeListNumber > 0) {
            shoppingListBadge.setVisibility(View.VISIBLE);
            shoppingListBadge.setText(String.valueOf(badgeListNumber));
        } else {
            shoppingListBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the message up from 43 dp below its place, keeps it 1800 ms, then slides it down and
     * hides it.
     */
    private void animateLayoutMessage(String message) {
        layoutMessage.setText(message);
        final int snackBarHeight = ViewUtil.dpToPx(this, 43);
        layoutMessage.setVisibility(View.VISIBLE);
        layoutMessage.setTranslationY(snackBarHeight);
        layoutMessage.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is removed for the way out; the view's animator keeps a listener
                // between animate() calls, so leaving it would restart this sequence at each end.
                layoutMessage.postDelayed(() -> layoutMessage.animate().translationY(snackBarHeight).setListener(null).withEndAction(() -> layoutMessage.setVisibility(View.GONE)).start(), 1800);
            }
        }).start();
    }

    /**
     * Called from fetchFlier only after the flyer is known to have pages. Pages go to the adapter,
     * the end page gets insets equal to the bar heights when the bars overlay it, and the bars are
     * bound to the flyer at initialPosition.
     */
    public void setData(ResponseModelFlyer data) {
        adapter.setData(data);
        Rect pageInsets = isImageViewerWrapped ? new Rect(0, 0, 0, 0)
                : new Rect(0, topAppBar.getHeight(), 0, bottomTabBar.getHeight());
        adapter.setEndPageInsets(pageInsets);
        onFlierInvalidate(data, initialPosition);

        // Indexes 0 to size are valid, size being the end position. Example with 10 pages:
        // initialPosition 10 scrolls there and the counter shows 10/10; 12 does not scroll and
        // shows 1/10.
        boolean validIndex = initialPosition >= 0 && initialPosition <= data.getPages().size();
        boolean acceptableState = data.getPages().size() > 0 && validIndex;

        if (acceptableState) {
            // Posted so the hotspot redraw happens after the pager has taken the new data.
            new Handler().post(() -> adapter.notifyItemChanged(initialPosition, "show_hot_spots"));
        }
        // Position 0 needs no scroll.
        if (initialPosition != 0 && validIndex) {
            layoutManager.scrollToPosition(initialPosition);
        }
        // The counter starts at the page shown, e.g. the one restored after recreation.
        gridButton.setText((validIndex ? Math.min(initialPosition + 1, data.getPages().size()) : 1) + "/" + data.getPages().size());
    }

    /**
     * Binds the bars to one flyer: store id, pageCount, progress, heart, icons, title and period,
     * the grid, offers, share and next buttons, and the offer count. Example: a 10-page flyer
     * gives pageCount 11.
     */
    private void onFlierInvalidate(ResponseModelFlyer flier, int position) {
        AppUtils.onFlierVisible(flier);
        currentFlier = flier;
        storeId = flier.getStoreId();
        invalidateScrollDx(position, pageCount = flier.getPages().size() + 1);
        setStoreStatus(RealmRuntime.getFavoriteStoreIds().contains(flier.getStoreId()));
        shoppingListContainer.setVisibility(View.VISIBLE);
        shoppingListIcon.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_list_add));
        ImageView tabBarShareView = findViewById(R.id.tab_bar_share_icon);
        tabBarShareView.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_share));

        textViewTitle.setText(flier.getStoreName());
        textViewDescription.setText(Utility.capitalize(flier.getPeriod().getDateDisplay(false)));
        // Listeners capture this flier for click-stream data but read the page from
        // currentPosition at tap time.
        gridButton.setOnClickListener(v -> {
            if (!isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
                Pair<ResponseModelFlyer, Integer> flyerPagePair = adapter.getRelativeToFlierPageInfo(currentPosition);
                if (flyerPagePair != null) {
                    // The end position opens the grid on the last real page. Example: 10 pages and
                    // pair (flyer, 10) opens page 9.
                    int page = Math.min(flyerPagePair.second, flyerPagePair.first.getPages().size() - 1);
                    FlyerPagesGridFragment.instance(flyerPagePair.first, page).show(getSupportFragmentManager(), "indexTag");
                }
                ClickStreamHelper.registerButtonClick(ClickStreamName.VIEW_PAGE_INDEX,
                        currentFlier.getId(), flier.type, ClickStreamPage.FLYER,
                        ClickStreamButtonLocation.FLYER_PAGE_INDEX);
            }
        });

        offersButton.setOnClickListener(v -> {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.STORE_OFFERS.getStringValue());
            startActivity(ActivityModes.getIntent("view_flier_offers", storeId).putExtra("extra.from.parent", true));
            ClickStreamHelper.registerButtonClick(ClickStreamName.VIEW_OFFERS,
                    currentFlier.getId(), flier.type,
                    ClickStreamPage.FLYER, ClickStreamButtonLocation.FLYER_OFFERS);
        });

        tabBarShareView.setOnClickListener(v -> {
            // Sharing needs a non-empty share url; sharePressed keeps the return from the share
            // sheet from counting as a page view.
            if (currentFlier != null && !TextUtils.isEmpty(currentFlier.shareUrl)) {
                Utility.shareString(this, Utility.format(App.translations().LINK_TO_FLYER, currentFlier.shareUrl));
                ClickStreamHelper.registerButtonClick(ClickStreamName.SHARE_FLYER,
                        currentFlier.getId(), flier.type,
                        ClickStreamPage.FLYER, ClickStreamButtonLocation.FLYER_SHARE);
                sharePressed = true;
            }
        });

        // Each newly bound flyer enables the next-flyer button again.
        nextFlyerButton.setEnabled(true);
        nextFlyerButton.setOnClickListener(getAndLoadNextFlier());

        TextView offersCountView = findViewById(R.id.offers_cnt);
        // A cached count avoids a request; otherwise the total from the store's offers endpoint is
        // stored under the store id and shown.
        Integer offersCount = offersCountMap.get(storeId);
        if (offersCount != null) {
            updateOffersCount(offersCount, offersCountView);
        } else {
            RequestManager.getTotalCount(this, "stores" + "/" + this.storeId + "/offers", new SimpleNetCallback<CountObject>() {
                @Override
                public void onSuccess(CountObject response, int code) {
                    offersCountMap.put(storeId, response.total);
                    updateOffersCount(response.total, offersCountView);
                }
            });
        }
    }

    /**
     * Builds the next-flyer listener: it disables the button, sends the current flyer id with the
     * seen-id string and loads the answer through onNewIntent.
     */
    private View.OnClickListener getAndLoadNextFlier() {
        return v -> {
            nextFlyerButton.setEnabled(false);

            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.NEXT_FLYER_BTN.getStringValue());

            String nextFlyerIdsSeen = SharedPreferencesHelper.getNextFlyerIdsSeen();

            RequestManager.getNextFlier(this, currentFlier.getId(), nextFlyerIdsSeen, new SimpleNetCallback<ResponseModelNextFlyer>() {
                @Override
                public void onSuccess(ResponseModelNextFlyer response, int code) {
                    Intent newIntent;

                    // When the server reports every flyer seen, the list is cleared so the cycle
                    // starts again; the returned id is still loaded.
                    if (response.allFlyersSeen) {
                        SharedPreferencesHelper.removeData(App.getAppContext(), Tag.NEXT_FLYER_IDS_SEEN); // all flyers seen: start over
                    }

                    newIntent = new Intent().putExtra(Tag.FLYER_ID, response.nextFlyerId);
                    // Reuses onNewIntent, which clears the pager and loads the returned flyer id.
                    // An id of -1 is ignored there, so the button is enabled again.
                    if (response.nextFlyerId == -1) nextFlyerButton.setEnabled(true);
                    onNewIntent(newIntent);
                }

                @Override
                public void onFailure(Object body, String message, int statusCode) {
                    // A failed request only enables the button again; the current flyer stays.
                    nextFlyerButton.setEnabled(true);
                }
            });
        };
    }

    /**
     * Example: 5 shows "5", 150 shows "99+", 0 hides the badge.
     */
    private void updateOffersCount(int offersCount, TextView offersCountView) {
        if (offersCount > 0) {
            offersCountView.setVisibility(View.VISIBLE);
            offersCountView.setText(offersCount < 100 ? String.valueOf(offersCount) : "99+");
        } else {
            offersCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets totalDx to where page sits and the progress to page + 1 of pageCount. Example: max 100,
     * page 3, pageCount 11 gives 400/11 = 36. Before layout the width is 0, so totalDx starts at
     * 0.
     */
    private void invalidateScrollDx(int page, int pageCount) {
        totalDx = recyclerView.getWidth() * page;
        pageProgressBar.setProgress(pageProgressBar.getMax() * (page + 1) / pageCount);
    }

    /**
     * Takes a 0-based page of currentFlier, converts it to an absolute position, jumps there
     * without animation and resets the progress; does nothing before a flyer is bound.
     */
    public void onPageSelected(int page) {
        if (currentFlier != null) {
            setCurrentPosition(adapter.getAbsolutePosition(currentFlier, page));
            layoutManager.scrollToPosition(currentPosition);
            invalidateScrollDx(page, pageCount);
            // refresh page items to trigger first time show hotspots.
            recyclerView.postDelayed(() -> ViewUtil.postJobInRecyclerView(() -> adapter.notifyItemChanged(currentPosition, "show_hot_spots"), recyclerView), 100);
        }
    }


    /**
     * The two favorite keys map to translated messages; any other key returns its own value.
     */
    private String getTextByKey(FlyerEnum flyer) {
        final Map translations = App.translations();
        switch (flyer) {
            case ALS_FAVORIET:
                return translations.getFLYERADDFAVORITEMESSAGE();

            case VERVIJDER_favoriet:
                return translations.getFLYERDELETEFAVORITEMESSAGE();

            default:
                return flyer.getValue();
        }
    }


    /**
     * After a login started for favorites, the returned store is added to favorites and the result
     * shown; other requests and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.WELCOME_CODE_FOR_FAVORITES && resultCode == Activity.RESULT_OK) {
            ItemTypeV2 activityResult = BookmarkHelper.onLoginResultBookmark(data);
            if (activityResult instanceof TypeStoreSimple) {
                RequestManager.addStoresToFavorites(FlyerActivity.this, (TypeStoreSimple) activityResult, wrap(new SimpleNetCallback<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> responseModelIntegers, int code) {
                        onFavoriteResult(activityResult.id);
                    }
                }));
            }
        }
    }

    /**
     * Shows added or removed depending on whether storeId is now in the favorite set. For the
     * current flyer's store the heart and all pages are refreshed; otherwise only the adapter is
     * told, at currentPosition.
     */
    private void onFavoriteResult(int storeId) {
        if (RealmRuntime.getFavoriteStoreIds().contains(storeId)) {
            animateLayoutMessage(getTextByKey(FlyerEnum.ALS_FAVORIET));
        } else {
            animateLayoutMessage(getTextByKey(FlyerEnum.VERVIJDER_favoriet));
        }
        if (currentFlier != null && currentFlier.getStoreId() == storeId) {
            setStoreStatus(RealmRuntime.getFavoriteStoreIds().contains(storeId));
            adapter.notifyDataSetChanged();
        } else {
            adapter.onInternalItemFavoriteStatusChanged(currentPosition);
        }
    }

    /**
     * Opens the offer sheet for a hotspot; a flier id of 0 is left out of the arguments and
     * hideAnimation picks the style without enter animation.
     */
    private void openHotspotOffer(int offerId, int flierId, boolean hideAnimation) {
        if (!isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
            // opening offer fragment
            Bundle bundle = new Bundle();
            bundle.putInt("offerId", offerId);
            if (flierId != 0) bundle.putInt("flierId", flierId);
            if (hideAnimation) bundle.putInt("dialog_style", R.style.BottomSheetNoEnterTheme);
            OfferFragment fragment = OfferFragment.newInstance(bundle);
            fragment.show(getSupportFragmentManager(), null);
            // On dismissal, an offer id returned in the arguments moves the pager to the page
            // holding that offer in the current flyer; the badge is refreshed on every dismissal
            // since the shopping list may have changed.
            fragment.addDismissListener(arguments -> {
                if (arguments != null) {
                    int returnedOfferId = arguments.getInt("offerId", 0);
                    if (returnedOfferId > 0) {// go to the page holding the offer
                        adapter.decreaseHotspotShowBlocker();
                        focusOnPageWithOffer(currentFlier, returnedOfferId);
                    }
                }

                setShoppingListBadgeCount();
            });
        }
    }

    /**
     * Set in onCreate and released in onDestroy; the static helpers below reach it through a
     * context.
     */
    public ImpressionTracker impressionTracker;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        impressionTracker.destroy();
    }

    /**
     * Installs the dismiss listener, refreshes the badge and registers a page view unless the
     * screen returns from the share sheet; the flag is then cleared for the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        OfferFragment.setDismissListener(dismissListener);
        setShoppingListBadgeCount();
        if (currentFlier != null && !sharePressed) {
            trackPageView();
        }
        sharePressed = false;
    }

    /**
     * Any context that is not a FlyerActivity is ignored, so item views can call this from any
     * screen.
     */
    public static void bindImpressionTracker(Context context, RecyclerView itemView, String pageSectionName, String items) {
        if (context instanceof FlyerActivity) {
            ((FlyerActivity) context).impressionTracker.addView(itemView, pageSectionName, items);
        }
    }

    public static void unBindImpressionTracker(Context context, RecyclerView itemView) {
        if (context instanceof FlyerActivity) {
            ((FlyerActivity) context).impressionTracker.removeView(itemView);
        }
    }

    /**
     * When the previous source is this flyer screen itself, a fresh source replaces it, keeping
     * only a REOPENED section. The view is registered with the params of the last page change and
     * the flyer id, -1 when none, and this flyer then becomes the current source for following
     * events.
     */
    private void trackPageView() {
        ClickStreamSourceManager.ClickStreamSource clickStreamSource = ClickStreamSourceManager.getCurrentClickStreamSource();
        if (clickStreamSource.getSourcePage().equals(ClickStreamPage.FLYER)) {
            ClickStreamSourceManager.ClickStreamSource newClickStreamSource = new ClickStreamSourceManager.ClickStreamSource();
            boolean isReopen = clickStreamSource.getSourceSectionName().equals(ClickStreamSourceSection.REOPENED.getStringValue());
            clickStreamSource = newClickStreamSource;
            if (isReopen) {
                clickStreamSource.setSourceSectionName(ClickStreamSourceSection.REOPENED.getStringValue());
            }
        }
        int flierId = currentFlier != null ? currentFlier.getId() : -1;
        ClickStreamHelper.registerPageView(ClickStreamPage.FLYERPAGE, clickStreamSource, flierId, "", params);
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.FLYER, flierId);
    }

    public class AdapterCallback implements FeedElementListener {
        public void onNextFlier(ItemTypeV2 flier) {
            // Scrolls one pager width, and the snap helper settles on the next position.
            recyclerView.smoothScrollBy(recyclerView.getWidth(), 0);
        }

        public void onHotspotClick(Hotspot hotspot, int pos) {
            // A hotspot opens the web when it has no offer id or asks for a direct link, and has a
            // link. Example: id 0 with a link opens the web; id 0 without a link does nothing; id
            // 7 without openDirectLink opens offer 7.
            boolean isWeb = (hotspot.id <= 0 || hotspot.openDirectLink) && hotspot.link != null && !hotspot.link.isEmpty();
            if (isWeb) {
                ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.CLICK_OUT_HOTSPOT, hotspot.id,
                        ClickStreamSourceSection.BACK.getStringValue());
                AppUtils.openWebPage(hotspot.link);
            } else if (hotspot.id > 0) {
                ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.CLICK.getStringValue());
                // The flyer id comes from the clicked position, 0 when it cannot be mapped.
                Pair<ResponseModelFlyer, Integer> flyerPagePair = adapter.getRelativeToFlierPageInfo(pos);
                openHotspotOffer(hotspot.id, flyerPagePair != null ? flyerPagePair.first.getId() : 0, false);
            }
        }

        @Override
        public void onItemClick(ItemTypeV2 item, int pos) {
            // A flyer card opens a new FlyerActivity with the flyer's name and date for the bar,
            // and this one finishes.
            if (item instanceof TypeFlier) {
                TypeFlier flier = (TypeFlier) item;
                Intent intent = new Intent(App.context(), FlyerActivity.class)
                        .putExtra(Tag.FLYER_ID, flier.getId())
                        .putExtra(Tag.STORE_ID, flier.getStore_id())
                        .putExtra(Tag.FLYER_NAME, flier.getName())
                        .putExtra(Tag.FLYER_DATE_FOR_VIEW, flier.getPeriod().getDateDisplay(false));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_down);
            }
        }

        @Override
        public void onFavoriteAdd(ItemTypeV2 item, int pos) {
            if (item instanceof TypeFlier) {
                TypeFlier flier = (TypeFlier) item;
                // Same flow as the heart icon, but for the card's store.
                BookmarkHelper.updateFavoriteState(flier, FlyerActivity.this, null, () -> wrap(new SimpleNetCallback<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> responseModel, int code) {
                        onFavoriteResult(flier.getStore_id());
                    }
                }));
            }
        }
    }

    @Override
    public void addFragment(Fragment fragment) {
    }

    /**
     * Page-view parameters of the last page change; onPageChanged replaces the map each time and
     * trackPageView sends it.
     */
    HashMap<String, Object> params = new HashMap<>();
}
