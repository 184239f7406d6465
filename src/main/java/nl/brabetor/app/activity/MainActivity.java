/*
 * MainActivity hosts the bottom tabs, a ViewPager whose current page (the adapter's primary
 * fragment) keeps its own stack of child fragments, and nearly every navigation request ends in
 * addFragment, which pushes onto that stack. Deep links come either from the launch intent,
 * handled once when the primary fragment's view is created, or from onNewIntent, and both are
 * routed through handleScreen. Feed "show all" buttons are mapped by alias onto tabs, sub-tabs and
 * a sort option that is looked up in a shared cache or fetched first. Shared state includes the
 * deepLinkHandled flag, which survives recreation, and a marked view holder that is refreshed when
 * an opened screen closes. A local "item_change" receiver is registered in onCreate and
 * unregistered in onDestroy, and it keeps the badge on tab position 3 up to date.
 */
package nl.brabetor.app.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.ModelSort;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeCategory;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.fragment.AccountEditFragment;
import nl.brabetor.app.fragment.BookmarkItemsListFragment;
import nl.brabetor.app.fragment.CategoriesFragment;
import nl.brabetor.app.fragment.CategoryItemFragment;
import nl.brabetor.app.fragment.FavoriteTabFragment;
import nl.brabetor.app.fragment.HashTagScreenFragment;
import nl.brabetor.app.fragment.NewItemsTabFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.fragment.StoreViewFragment;
import nl.brabetor.app.fragment.StoryViewFragment;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.fragment.base.FeedItemFragment;
import nl.brabetor.app.fragment.dialog.SortingBottomFragment;
import nl.brabetor.app.helper.AlertDialogHelper;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.BundleBuilder;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.Compat;
import nl.brabetor.app.helper.LocationHelper;
import nl.brabetor.app.helper.NotificationHelper;
import nl.brabetor.app.helper.SearchController;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.helper.ToolTip;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.interfaces.HostActivityListener;
import nl.brabetor.app.interfaces.ResultListener;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;
import nl.brabetor.app.settings.User;
import nl.brabetor.app.viewmodel.ChangeViewModel;
import nl.brabetor.app.viewmodel.LocationChangeViewModel;
import nl.brabetor.app.viewpager.MainTabLayout;
import nl.brabetor.app.viewpager.NestedFragmentPagerAdapter;
import nl.brabetor.app.viewtracker.ImpressionTracker;

/**
 * Fragments reach this activity through HostActivityListener for navigation, the shared view pool,
 * badges, overlays and the snack bar.
 */
public class MainActivity extends NetworkAwareActivity implements HostActivityListener {

    /**
     * Page index 0 is where back falls through to, index 1 is expected to hold NewItemsTabFragment
     * and index 2 FavoriteTabFragment, as showNewTab and showFavorites rely on.
     */
    private ViewPager fragmentContainer;

    private MainTabLayout tabLayout;
    /**
     * getPrimaryFragment() can be null before a page is set up, which is why every caller checks
     * it first.
     */
    private NestedFragmentPagerAdapter tabsAdapter;

    /**
     * Created in onCreate and destroyed in onDestroy, so it exists for the whole visible life of
     * the activity.
     */
    public ImpressionTracker impressionTracker;

    /**
     * One pool handed out by getCachePool so nested lists in different fragments can reuse each
     * other's view holders.
     */
    private RecyclerView.RecycledViewPool nestedItemCachePool;

    /**
     * Set by markRecyclerViewItem and consumed by invalidateMarkedViewItem, which rebinds that row
     * once the screen opened from it is dismissed.
     */
    private BaseViewHolder markedRVViewHolder;

    /**
     * Ensures the launch-intent deep link runs only once; it is written in onSaveInstanceState and
     * read back in onCreate so that recreation does not open the target again.
     */
    boolean deepLinkHandled;

    /**
     * Receives every activity result and permission result, forwarded from the two callbacks
     * below.
     */
    public LocationHelper locationHelper;

    private TextView snackBarTextView;

    /**
     * Listens for local "item_change" broadcasts; the "what" extra chooses between refreshing the
     * shopping badge and signalling a favourites change.
     */
    private BroadcastReceiver kingBeeItemChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "item_change".equals(intent.getAction())) {
                // A missing or unknown "what" value matches neither branch, so the broadcast is
                // ignored.
                String type = intent.getStringExtra("what");

                if("shop".equals(type)){
                    if(!RealmRuntime.getShoppingItems().isEmpty()){
                        // Badge on tab position 3 shows the shopping item count, for example 4
                        // items gives "4"; an empty list hides the badge.
                        setBadgeVisibility(true, 3, RealmRuntime.getShoppingItems().size());
                    }else{
                        setBadgeVisibility(false, 3, 0);
                    }
                }else if("flier".equals(type)){
                    // The ViewModel is scoped to this activity, so every fragment observing the
                    // same favourite LiveData sees the change.
                    ViewModelProvider viewModelProvider = new ViewModelProvider(MainActivity.this);
                    viewModelProvider.get(ChangeViewModel.class).getFavoriteChangeViewModel().setValue(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first launch there is no saved state, so the flag starts false and the launch deep
        // link is allowed to run.
        deepLinkHandled = savedInstanceState != null && savedInstanceState.getBoolean("deepLink_handled");
        AppUtils.lockOrientation(this);

        setContentView(R.layout.main_activity);

        tabLayout = findViewById(R.id.tab_layout);

        View topGradient = findViewById(R.id.top_gradient_decorator);
        View rootView = findViewById(R.id.root_view);
        {
            // INSET LISTENER
            Compat.setDecorFitsStatusBar(getWindow(), false);

            // Because the window no longer fits the status bar, the content is laid out under the
            // system bars and this listener applies the spacing itself.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets imeInset = insets.getInsets(WindowInsetsCompat.Type.ime());

                // The gradient behind the status bar is resized to the top inset; the height is
                // compared first so requestLayout is only called on a real change.
                if (topGradient.getLayoutParams().height != systemBars.top) {
                    topGradient.getLayoutParams().height = systemBars.top;
                    topGradient.requestLayout();
                }

                int margin;
                // When the keyboard is open, the bottom margin is the keyboard height minus the
                // tab bar height, for example 900 − 150 = 750 px, so the tab bar ends up under the
                // keyboard; otherwise the navigation bar inset is used.
                if (imeInset.bottom > 0) {
                    margin = imeInset.bottom - tabLayout.getHeight();
                } else {
                    margin = systemBars.bottom;
                }

                // Re-layout happens only when the margin actually changes, which avoids a layout
                // on every inset dispatch.
                if (((ViewGroup.MarginLayoutParams)v.getLayoutParams()).bottomMargin != margin) {
                    ((ViewGroup.MarginLayoutParams)v.getLayoutParams()).bottomMargin = margin;
                    v.requestLayout();
                }

                onViewSizeChanged(margin > 0);

                // Returning CONSUMED stops the insets from reaching child views, so they are not
                // applied a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }

        snackBarTextView = findViewById(R.id.layoutMessage);
        // Tapping the message jumps to page index 2.
        snackBarTextView.setOnClickListener(v -> fragmentContainer.setCurrentItem(2));

        fragmentContainer = findViewById(R.id.fragment_container);
        nestedItemCachePool = new RecyclerView.RecycledViewPool();

        // onFragmentViewCreated is overridden so the launch deep link waits until the primary
        // fragment has a view that can receive pushed fragments.
        tabsAdapter = new NestedFragmentPagerAdapter(getSupportFragmentManager()){
            @Override
            public void onFragmentViewCreated(Fragment fragment) {
                if (deepLinkHandled) {
                    return;
                }

                Bundle bundle = getIntent().getExtras();
                // Only the primary fragment triggers this, and the flag is set before the link is
                // acted on, so a link that does nothing is still not tried again.
                if(bundle != null && fragment == tabsAdapter.getPrimaryFragment()){
                    String deepLinkType = bundle.getString("view_mode");
                    deepLinkHandled = true;

                    // "view_website" opens the URL in f_data_extra; every other mode needs a
                    // non-zero f_data_id, and 0 is the default when the extra is absent.
                    if (!TextUtils.isEmpty(deepLinkType)) {
                        if ("view_website".equals(deepLinkType)) {
                            AppUtils.openWebPageDirectly(bundle.getString("f_data_extra"));
                        } else {
                            int deepLinkDataId = bundle.getInt("f_data_id", 0);
                            // fromParent is passed on to addFragment, where it marks the pushed
                            // fragment with "extra.finish.act".
                            boolean fromParent = bundle.getBoolean("extra.from.parent", false);

                            if (deepLinkDataId != 0) {
                                handleScreen(deepLinkType, deepLinkDataId, fromParent);
                            }
                        }
                    }
                }
            }
        };

        tabLayout.addTabListener(new MainTabLayout.Listener() {
            @Override
            protected void onTabDoubleClicked(TabLayout.Tab tab) {
                SearchController searchController = getSearchController();
                if (searchController != null) {
                    searchController.closeAndClearSearch();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab pops its stack back to the root, unless a search is open on
                // the top fragment.
                SearchController searchController = getSearchController();
                if (searchController != null && searchController.isOpened()) {
                    return;
                }

                if (tabsAdapter.getPrimaryFragment() != null) {
                    tabsAdapter.getPrimaryFragment().popAllFragments();
                }
            }

            // Only a BaseFragment carries a searchController, so any other top fragment yields
            // null.
            private SearchController getSearchController() {
                if (tabsAdapter.getPrimaryFragment() != null) {
                    Fragment fragment = tabsAdapter.getPrimaryFragment().getTopFragment();
                    if (fragment instanceof BaseFragment) {
                        return ((BaseFragment) fragment).searchController;
                    }
                }
                return null;
            }
        });

        // Binds the tab bar, the pager and the adapter together; it has to run after the adapter
        // is created above.
        ViewUtil.configureTabs(tabLayout, fragmentContainer, tabsAdapter);

        impressionTracker = new ImpressionTracker(this, 700);

        checkUserInfo();

        // At startup the badge counts shopping items without marked ones, and an empty result
        // leaves the badge as the layout defines it.
        if (!RealmRuntime.getShoppingItemsWithoutMarked().isEmpty()){
            setBadgeVisibility(true, 3, RealmRuntime.getShoppingItemsWithoutMarked().size());
        }

        // Registered on App.context(), and onDestroy unregisters from the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(App.context()).registerReceiver(kingBeeItemChangeReceiver, new IntentFilter("item_change"));

        locationHelper = new LocationHelper(this);

        // Runs last in onCreate; on Android 13 and later it may show the permission dialog, which
        // is answered in onRequestPermissionsResult.
        shouldAskNotificationPermissionPromptOnce();
    }

    private void onViewSizeChanged(boolean isKeyboardOpen) {
    }

    /**
     * Routes a deep-link mode string to a screen, and unknown modes do nothing. screen must not be
     * null for the switch; both callers check TextUtils.isEmpty first.
     */
    public void handleScreen(String screen, int screenValue, boolean fromParentActivity) {
        switch (screen) {
            case "view_store":
                addFragment(StoreViewFragment.instance(screenValue), fromParentActivity);
                break;

            case "view_offer":
                showOffersScreen(screenValue);
                break;

            case "view_topic":
                // The topic is fetched asynchronously, so the result is dropped if the activity is
                // finishing or destroyed by the time it arrives.
                RequestManager.getTopic(this, screenValue, new SimpleNetCallback<TypeKeyword>() {
                    @Override
                    public void onSuccess(TypeKeyword keyword, int code) {
                        if (!isDestroyed() && !isFinishing()) {
                            addFragment(HashTagScreenFragment.instance(keyword), fromParentActivity);
                        }
                    }
                });
                break;

            case "view_tab": {
                // The tab index is only used when it is below the adapter's page count; otherwise
                // the link is ignored.
                if (fragmentContainer.getAdapter() != null && screenValue < fragmentContainer.getAdapter().getCount()) {
                    fragmentContainer.setCurrentItem(screenValue);
                }
                break;
            }

            case "view_new_offers": {
                // The 100 ms delay defers the switch to a later frame. With a null FeedObject, a
                // sort option that cannot be found leads to showDiscover(null), which returns
                // without showing anything.
                tabLayout.postDelayed(() -> {
                    showNewTab(1, "newest", null);
                }, 100);
                break;
            }

            case "view_flier_offers": {
                // Same store screen as "view_store" but opened with the second argument 1.
                addFragment(StoreViewFragment.instance(screenValue, 1), fromParentActivity);
                break;
            }

            case "view_category": {
                // Only the id is known from the link, so the name and slug are passed as empty
                // strings.
                addFragment(CategoryItemFragment.instance("", screenValue, ""), fromParentActivity);
                break;
            }

            case "logged_in": {
                // screenValue and fromParentActivity are not used here; the account editor is
                // pushed and a dialog asks the user to complete the profile.
                addFragment(new AccountEditFragment());
                AlertDialogHelper.createAndShowAlertDialog(this,
                        App.translations().LOGGED_IN_SUCCESSFULLY,
                        App.translations().COMPLETE_PROFILE_HERE,
                        null, App.translations().ACCEPT, null, null, true);
                break;
            }
            case "registered": {
                // Same as "logged_in" except for the dialog title.
                addFragment(new AccountEditFragment());
                AlertDialogHelper.createAndShowAlertDialog(this,
                        App.translations().REGISTERED_SUCCESSFULLY,
                        App.translations().COMPLETE_PROFILE_HERE,
                        null, App.translations().ACCEPT, null, null, true);
                break;
            }
        }

    }

    /**
     * Fragments without arguments never receive the "extra.finish.act" flag, even when
     * fromParentActivity is true.
     */
    private void addFragment(Fragment fragment, boolean fromParentActivity) {
        if (fromParentActivity && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("extra.finish.act", true);
        }

        addFragment(fragment);
    }

    public void markRecyclerViewItem(BaseViewHolder viewHolder) {
        markedRVViewHolder = viewHolder;
    }

    /**
     * The row is only rebound while it is still attached to an adapter with a valid position
     * (NO_POSITION is -1) and it reports needsInvalidate; the reference is cleared in every case.
     */
    public void invalidateMarkedViewItem() {
        if (markedRVViewHolder != null) {
            if (markedRVViewHolder.getBindingAdapter() != null && markedRVViewHolder.getBindingAdapterPosition() >= 0 &&
                    markedRVViewHolder.needsInvalidate()) {
                markedRVViewHolder.getBindingAdapter().notifyItemChanged(markedRVViewHolder.getBindingAdapterPosition());
            }
            markedRVViewHolder = null;
        }
    }

    /**
     * The indicator is shown only for a signed-in, non-guest user whose profile is not filled;
     * guests and complete profiles hide it.
     */
    public void checkUserInfo() {
        View userInfoChecker = findViewById(R.id.userInfoChecker);
        if (!User.getInstance(this).isGuestUser() && !User.getInstance(this).isFilled()) {
            userInfoChecker.setVisibility(View.VISIBLE);
        } else {
            userInfoChecker.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.RecycledViewPool getCachePool() {
        return nestedItemCachePool;
    }

    @Override
    public void addOverlayingView(View v) {
        ((FrameLayout)findViewById(R.id.root_view)).addView(v);
    }

    @Override
    public void setBadgeVisibility(boolean shouldDisplay, int itemPosition, int amount) {
        // A positive amount is shown as its number, for example 5 gives "5", while 0 or less shows
        // a blank two-space badge.
        if (shouldDisplay) {
            ViewUtil.setBadge(
                    itemPosition,
                    tabLayout,
                    amount > 0 ? String.valueOf(amount) : "  ");
        } else {
            ViewUtil.hideBadge(itemPosition, tabLayout);
        }
    }

    @Override
    public void onClickButtonShowAll(Fragment fragment, FeedObject t) {
        // The click-stream source is set from the alias before navigating, so the next tracked
        // screen is attributed to this section.
        ClickStreamSourceManager.updateClickStreamSource(ClickStreamHelper.getSourceSectionByAlias(t.alias));

        // Tab-related aliases go to showNewTab with sub-tab 0 for flyers or 1 for offers plus a
        // sort key; "trending" uses the "popular" key.
        if ("all_categories".equals(t.alias)) {
            addFragment(new CategoriesFragment());
        } else if ("favorite_stores".equals(t.alias)) {
            showFavorites(R.id.btn_first);
        } else if ("newest".equals(t.alias)) {
            showNewTab(0, "newest", t);
        } else if ("spotlight".equals(t.alias)) {
            showNewTab(0, "spotlight", t);
        } else if ("trending".equals(t.alias)) {
            showNewTab(0, "popular", t);
        } else if ("trending_offers".equals(t.alias)) {
            showNewTab(1, "popular", t);
        } else if ("newest_offers".equals(t.alias)) {
            showNewTab(1, "newest", t);
        } else if ("recommended_offers".equals(t.alias)) {
            showNewTab(1, "spotlight", t);
        } else if ("featured_store".equals(t.alias)) {
            // Opens the store of the first item, and does nothing when the list is empty.
            if (!Utility.isEmpty(t.items)) {
                addFragment(StoreViewFragment.instance(t.items.get(0).id));
            }
        } else {
           // Any alias not listed falls back to the generic discover list.
           showDiscover(t);
        }
    }

    /**
     * A cached sort option is returned at once; otherwise the options are fetched through the top
     * BaseFragment. The listener gets null when there is no primary fragment, the top fragment is
     * not a BaseFragment, the request fails, or no matching option exists.
     */
    private void getSorting(String type, String sortType, ResultListener<ModelSort> listener) {
        ModelSort sort = null;
        if (SortingBottomFragment.sortOptionsCache.containsKey(type)) {
            sort = SortingBottomFragment.findSortObject(type, sortType);
        }

        if (sort != null) {
            listener.onResult(sort);
        } else {
            if (tabsAdapter.getPrimaryFragment() != null) {
                Fragment fragment = tabsAdapter.getPrimaryFragment().getTopFragment();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).runOnBehalf(t -> RequestManager.getSortingOptions(MainActivity.this, type, t),
                            new SimpleNetCallback<List<ModelSort>>() {
                                @Override
                                public void onSuccess(List<ModelSort> sortList, int code) {
                                    // Empty results are not cached, so the next call requests the
                                    // options again.
                                    if (!Utility.isEmpty(sortList)) {
                                        SortingBottomFragment.sortOptionsCache.put(type, sortList);
                                    }

                                    // The lookup goes back through the cache, so an empty response
                                    // gives null, unless an earlier call has already cached
                                    // options for this type.
                                    ModelSort sort = SortingBottomFragment.findSortObject(type, sortType);
                                    listener.onResult(sort);
                                }

                                @Override
                                public void onFailure(Object result, String message, int code) {
                                    listener.onResult(null);
                                }
                            });
                } else {
                    listener.onResult(null);
                }
            } else {
                listener.onResult(null);
            }
        }
    }

    private void showNewTab(int position, String sortType, FeedObject t) {
        // Sub-tab 0 looks up "flyer" sort options and any other position looks up "offer"; for
        // example showNewTab(1, "popular", t) searches "offer" for "popular".
        String type = position == 0 ? "flyer" : "offer";

        getSorting(type, sortType, sort -> {
            if (sort != null) {
                // The static flag is raised only around the synchronous switch to page 1 and
                // lowered right after it.
                BaseTabFragment.BLOCK_INVALIDATE = true;

                fragmentContainer.setCurrentItem(1);

                BaseTabFragment.BLOCK_INVALIDATE = false;

                // After the switch the primary fragment is page 1, whose stack and overlay
                // searches are cleared before its root fragment selects the sub-tab with the sort.
                if (tabsAdapter.getPrimaryFragment() != null) {
                    tabsAdapter.getPrimaryFragment().popAllFragmentsAndOverlaySearches();

                    Fragment fragment = tabsAdapter.getPrimaryFragment().getBottomFragment();
                    if (fragment instanceof NewItemsTabFragment) {
                        ((NewItemsTabFragment) fragment).selectTab(position, sort);
                    }
                }
            } else {
                // Without a sort option the feed's own discover list is shown instead.
                showDiscover(t);
            }
        });
    }

    private void showFavorites(int tabId) {
        // Page 2 is selected first so that getPrimaryFragment() below returns the favourites page.
        fragmentContainer.setCurrentItem(2);

        if (tabsAdapter.getPrimaryFragment() != null) {
            tabsAdapter.getPrimaryFragment().popAllFragmentsAndOverlaySearches();

            Fragment fragment = tabsAdapter.getPrimaryFragment().getBottomFragment();
            if (fragment instanceof FavoriteTabFragment) {
                ((FavoriteTabFragment) fragment).selectTab(tabId);
            }
        }
    }

    @Override
    public void onStoryClicked(FeedObject t, int position) {
        // The story viewer is added over android.R.id.content, outside the tab stacks, so it
        // covers the tabs; the back stack entry lets back remove it.
        StoryViewFragment fragment = new StoryViewFragment();
        fragment.setStories(t, position);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .add(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are acted on here; a location choice is signalled through the
        // activity-scoped LocationChangeViewModel.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodes.OPEN_LOCATIONS_CODE) {
                ViewModelProvider viewModelProvider = new ViewModelProvider(this);
                viewModelProvider.get(LocationChangeViewModel.class).getLiveData().setValue(true);
            } else if (requestCode == 2021) {
                invalidateMarkedViewItem();
            }
        }

        // locationHelper receives every result, whatever the request code or result code.
        if (locationHelper != null) {
            locationHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (locationHelper != null) {
            locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // 1000 is the request code used in shouldAskNotificationPermissionPromptOnce; an empty
        // grantResults array, as from a cancelled dialog, counts as denied.
        if (requestCode == 1000) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", granted);
            NotificationHelper.updateNotificationSettings(this, granted);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: tooltip first; if the activity is not the task root, the
        // default back; otherwise the current tab's stack; then a jump to page 0; and only on page
        // 0 the default back.
        if (!ToolTip.handleBackPress(this)) {
            if (!isTaskRoot()) {
                ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.BACK.getStringValue());
                super.onBackPressed();
            } else if (!handleBackPress()) {
                ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.BACK.getStringValue());
                if (fragmentContainer.getCurrentItem() != 0) {
                    fragmentContainer.setCurrentItem(0);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    private boolean handleBackPress() {
        if (tabsAdapter.getPrimaryFragment() != null) {
            // Returns true when the primary fragment consumed the press, for example by popping a
            // child fragment.
            return tabsAdapter.getPrimaryFragment().onBackPressed();
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate so the launch deep link is not replayed after
        // recreation.
        outState.putBoolean("deepLink_handled", deepLinkHandled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registration in onCreate, otherwise the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(App.context()).unregisterReceiver(kingBeeItemChangeReceiver);

        impressionTracker.destroy();

        // Drops the view holder reference so no row outlives the activity.
        markedRVViewHolder = null;
    }

    @Override
    public void onItemClick(ItemTypeV2 t) {
        // The keyboard is hidden only when the item type opened something; unknown types leave it
        // as it is.
        boolean closeKeyboard = true;

        if (t instanceof TypeFlier) {
            AppUtils.openFlier(this, (TypeFlier) t);
        } else if (t instanceof TypeOffer) {
            showOffersScreen((TypeOffer) t);
        } else if ((t instanceof TypeStoreSimple) || (t instanceof TypeStore)) {
            // Both store types open the same store screen by id.
            addFragment(StoreViewFragment.instance(t.id));
        } else if (t instanceof TypeFakeEmptyFav) {
            addFragment(BookmarkItemsListFragment.instance("store"));
        } else if (t instanceof TypeCategory) {
            addFragment(CategoryItemFragment.instance(t.name, t.id, t.slug));
        } else if (t instanceof TypeKeyword) {
            BaseFragment fragment = HashTagScreenFragment.instance((TypeKeyword) t);
            // When the hashtag screen closes, the marked row is rebound.
            fragment.addDismissListener(bundle -> invalidateMarkedViewItem());

            addFragment(fragment);
        } else {
            closeKeyboard = false;
        }

        if (closeKeyboard) {
            ViewUtil.hideKeyBoard(this);
        }
    }

    public void showOffersScreen(TypeOffer offer) {
        showOffersScreen(offer.id);
    }

    public void showOffersScreen(int offerId) {
        // Showing a DialogFragment after state has been saved throws IllegalStateException, so the
        // request is dropped in that case and when the activity is going away.
        if (!isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved()) {
            final OfferFragment fragment = OfferFragment.newInstance(offerId);
            fragment.show(getSupportFragmentManager(), "tag_offer");

            // The dismiss listener is added after show; when it fires, the marked row is rebound.
            fragment.addDismissListener(bundle -> invalidateMarkedViewItem());
        }
    }

    @Override
    public void showSnackBar(String text) {
        snackBarTextView.setText(text);

        // The message starts 43 dp below its resting spot, slides up, stays for 1800 ms and slides
        // back down before it is hidden.
        int height = ViewUtil.dpToPx(this, 43.0F);
        snackBarTextView.setVisibility(View.VISIBLE);
        snackBarTextView.setTranslationY(height);

        snackBarTextView.animate().translationY(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        snackBarTextView.postDelayed(() -> {
                            // animate() reuses the view's animator, so the listener is cleared
                            // here; otherwise the slide-down would fire onAnimationEnd and
                            // schedule itself again.
                            snackBarTextView.animate().translationY(height).setListener(null)
                                    .withEndAction(() -> snackBarTextView.setVisibility(View.GONE)).start();

                        }, 1800);
                    }
                }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Uses the same extras as the launch path but ignores deepLinkHandled, so each new
            // intent is routed, always with fromParentActivity false.
            String deepLinkType = intent.getStringExtra("view_mode");
            int deepLinkDataId = intent.getIntExtra("f_data_id", 0);

            if (!TextUtils.isEmpty(deepLinkType)) {
                if ("view_website".equals(deepLinkType)) {
                    AppUtils.openWebPageDirectly(intent.getStringExtra("f_data_extra"));
                } else if (deepLinkDataId != 0) {
                    handleScreen(deepLinkType, deepLinkDataId, false);
                }
            }
        }
    }

    public void showDiscover(FeedObject t) {
        // A null feed object shows nothing; this happens when showNewTab is called from the
        // "view_new_offers" link.
        if(t == null){
            return;
        }

        final FeedItemFragment itemFragment = new FeedItemFragment();
        final Bundle b = BundleBuilder.create()
                .with(Tag.DISCOVER_ALIAS, t.alias)
                .with(Tag.DISCOVER_NAME, t.title)
                .get();
        itemFragment.setArguments(b);
        // The feed's alias and title are passed as arguments so the fragment can load that feed.
        addFragment(itemFragment);
    }

    @Override
    public void addFragment(Fragment fragment){
        // With no primary fragment the request is dropped without notice.
        if(tabsAdapter.getPrimaryFragment() != null){
            tabsAdapter.getPrimaryFragment().addFragment(fragment, true);
        }
    }

    private void shouldAskNotificationPermissionPromptOnce() {
        // The prompt flag is cleared before asking, so the user is asked at most once even if the
        // dialog is dismissed.
        if (SharedPreferencesHelper.shouldAskNotificationPermissionPrompt()) {
            SharedPreferencesHelper.disableNotificationPermissionPrompt();

            // Android 13 (TIRAMISU) and later need the runtime POST_NOTIFICATIONS permission,
            // requested with code 1000; older versions have no such permission, so notifications
            // are switched on directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                ActivityCompat.requestPermissions(this, permissions, 1000);
            } else {
                // auto change on startup ON
                SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", true);
                NotificationHelper.updateNotificationSettings(this, true);
            }
        }
    }

}
