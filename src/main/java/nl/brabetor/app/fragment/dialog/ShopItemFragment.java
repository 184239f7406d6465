/*
 * Shows one shopping-list entry in a bottom sheet: header rows (decorations) above a list of
 * offers loaded from a base URL. If the entry points to an unexpired offer, it fetches that offer,
 * builds the offer header, the edit-options row, an optional flyer/offer buttons row and a
 * related-topics row, and loads the offer's related offers. Otherwise it shows the entry's name
 * and the edit options, and picks the offers URL through a keyword search. On dismiss, the amount
 * in the options row is pushed to the server and the local store first. Only then are the dirty
 * and needs_invalidate flags handed back through setResult.
 */
package nl.brabetor.app.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.ModelDateRangeDto;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.SearchHit;
import nl.brabetor.app.dataModel.neww.SearchResultV2;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeShopListItem;
import nl.brabetor.app.fragment.HashTagScreenFragment;
import nl.brabetor.app.fragment.ImageViewFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.interfaces.FragmentNavigationListener;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.impl.ShoppingListAdapter;
import nl.brabetor.app.recyclerview.decoration.MyDividerDecoration;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;
import nl.brabetor.app.recyclerview.viewholder.HorizontalListViewHolder;
import nl.brabetor.app.recyclerview.viewholder.OfferShopItemTopViewHolder;
import nl.brabetor.app.recyclerview.viewholder.OpenFlyerAndOfferButtonsViewholder;
import nl.brabetor.app.recyclerview.viewholder.RelatedOffersTextViewHolder;
import nl.brabetor.app.recyclerview.viewholder.TopOptionsViewHolder;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;

public class ShopItemFragment extends ItemsListDialogFragment implements FragmentNavigationListener {
    private TypeShopListItem typeShopListItem;
    private TypeOffer typeOffer;
    private TopOptionsViewHolder topOptionsViewHolder;
    /**
     * Number of related offers reported by the feed's total. It is 0 after a failed load and is
     * shown in the related-offers title row.
     */
    private int totalRelatedItemsCount;
    /**
     * Set when an offer in the list is favorited. Returned as "is_dirty" on dismiss.
     */
    private boolean dirty;
    /**
     * Set after a successful save or remove, or after a non-empty feed loads. Returned as
     * "needs_invalidate" on dismiss.
     */
    private boolean needsInvalidate;
    private RecyclerView rv;
    /**
     * Related keywords for the offer. Only set when the response has elements, and read when the
     * horizontal-list row is created.
     */
    private FeedObject relatedTopics;

    /**
     * The entry travels under "list_item", the key onViewCreated reads back.
     */
    public static ShopItemFragment instance(TypeShopListItem shopListItem) {
        ShopItemFragment f = new ShopItemFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("list_item", shopListItem);
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean shouldShowDecorationsWhenEmpty() {
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // super.onDismiss is deferred until saveShopItem calls back, so the result flags include
        // any change made by the save itself.
        saveShopItem(() -> {
            Bundle result = new Bundle(2);
            result.putBoolean("is_dirty", dirty);
            result.putBoolean("needs_invalidate", needsInvalidate);
            setResult(result);

            ShopItemFragment.super.onDismiss(dialogInterface);
        });
        // Cleared right away, before the save answers, while the dismiss itself is still pending.
        dismissListener = null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // On show, the list is stretched to the coordinator's height. It is skipped if the view
        // never set rv, for example after a dismiss caused by missing arguments.
        dialog.setOnShowListener(dialogInterface -> {
            CoordinatorLayout coordinatorLayout = dialog.findViewById(R.id.coordinator);
            if (coordinatorLayout != null && rv != null) {
                rv.getLayoutParams().height = coordinatorLayout.getHeight();
                rv.requestLayout();
            }
        });
        return dialog;
    }


    @Override
    protected FeedItemView figureType(List<ItemTypeV2> items) {
        // A list whose first item is an offer is shown full width. An empty list or other items
        // use the base choice.
        if (!Utility.isEmpty(items) && items.get(0) instanceof TypeOffer) {
            return FeedItemView.FULL_WIDTH_OFFER;
        }
        return super.figureType(items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typeShopListItem = getArguments() != null ? getArguments().getParcelable("list_item") : null;
        // Without an entry there is nothing to show. Returning here leaves rv null and skips all
        // loading.
        if (typeShopListItem == null) {
            dismissAllowingStateLoss();
            return;
        }

        rv = view.findViewById(R.id.recycler_view);
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Decoration rows below getDecorationItemsCount keep the base margins. Feed rows get 16dp
        // side insets, and no divider is drawn under the related title row.
        final MyDividerDecoration decoration = new MyDividerDecoration(getActivity(), RecyclerView.VERTICAL, null) {
            Rect elementsMargin = new Rect(ViewUtil.dpToPx(16), 0, ViewUtil.dpToPx(16), 0);

            @Override
            protected Rect getMargins(int position) {
                if (position < getDecorationItemsCount()) {
                    return super.getMargins(position);
                }
                return elementsMargin;
            }

            @Override
            protected boolean shouldDraw(View view, int position, int adapterSize) {
                if (view.getId() == R.id.shop_related_title) {
                    return false;
                }
                return super.shouldDraw(view, position, adapterSize);
            }
        };
        rv.addItemDecoration(decoration);

        if (isShopItemAnOffer()) {

            RequestManager.getOfferById(getActivity(), typeShopListItem.offerId,
                    wrap(new SimpleNetCallback<TypeOffer>() {
                        @Override
                        public void onSuccess(TypeOffer result, int statusCode) {
                            typeOffer = result;

                            // The buttons row is only added when the offer has an external URL or
                            // a flyer.
                            boolean showFlyerAndOfferButtonsContainer = typeOffer.externalUrl != null || typeOffer.flier != null;

                            addDecoration(R.layout.offer_shop_decor, 0);
                            addDecoration(R.layout.my_list_edit_options, 1);
                            if (showFlyerAndOfferButtonsContainer) {
                                addDecoration(R.layout.view_flyer_and_offer_buttons, 2);
                            }

                            // Places the topics row right after the header rows. With the buttons
                            // row present they sit at 0, 1, 2 and topics go at 3; without it,
                            // topics go at 2.
                            int decorationPosition = showFlyerAndOfferButtonsContainer ? 3 : 2;

                            // The related-keyword request has to wait for the offer because it
                            // searches by the offer's name. An empty answer adds no topics row.
                            RequestManager.getProductRelatedKeywords(typeOffer.name, 0, getActivity(), wrap(new SimpleNetCallback<FeedObject>() {
                                @Override
                                public void onSuccess(FeedObject result, int statusCode) {
                                    if (!Utility.isEmpty(result.getElements())) {
                                        relatedTopics = result;
                                        relatedTopics.alias = ClickStreamSourceSection.RELATED_TOPICS.getStringValue();
                                        addDecoration(R.layout.cm_horizontal_list, decorationPosition);
                                    }
                                }
                            }, false));

                            rv.scrollToPosition(0);
                        }
                    }, false));

            // The related-offers feed starts at once, without waiting for the offer fetch. For
            // example, offerId 42 gives "offers/42/related-offers".
            setBaseUrl("offers/" + typeShopListItem.offerId + "/related-offers");
            invalidate();
        } else {
            // Reached for plain entries and for entries whose offer has expired.
            addDecoration(R.layout.custom_shopitem_decor, 0);
            addDecoration(R.layout.my_list_edit_options, 1);

            // With no name there is nothing to search for. No base URL is set and invalidate is
            // not called, so only the two header rows show.
            if (TextUtils.isEmpty(typeShopListItem.name)) {
                return;
            }
            RequestManager.search4(getActivity(), typeShopListItem.name, 0, 1, SearchResultV2.SEARCH_TYPE_KEYWORDS, wrap(new SimpleNetCallback<SearchHit>() {
                @Override
                public void onSuccess(SearchHit result, int statusCode) {
                    // Only an exact case-insensitive match on the first keyword hit selects that
                    // keyword's offers. For example, "Milk" matching hit "milk" with id 7 gives
                    // "product-keywords/7/offers". Anything else falls back to an offer search on
                    // the URL-encoded name.
                    if (!Utility.isEmpty(result.items) && result.items.get(0).name.equalsIgnoreCase(typeShopListItem.name)) {
                        int id = result.items.get(0).id;
                        setBaseUrl("product-keywords/" + id + "/offers");

                    } else {
                        setBaseUrl("search4/" + SearchResultV2.SEARCH_TYPE_OFFER + "?filter.query=" + Uri.encode(typeShopListItem.name));
                    }
                    invalidate();
                }
            }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden or while an OfferFragment is open. The listener lets OfferFragment
        // re-register this page view when its sheet closes.
        if (!isHidden() && !OfferFragment.getIsOfferOpen()) {
            OfferFragment.setDismissListener(dismissListener);
            trackPageView();
        }
    }

    private void removeShopItemAndFinish() {
        // A count of 0 removes the entry on the server. The local copy is deleted and the dialog
        // closed only on success.
        RequestManager.setListCount(getActivity(), typeShopListItem, 0, wrap(new SimpleNetCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result, int statusCode) {
                // The local key is the offerId when positive, otherwise the entry id, the same
                // rule saveShopItem uses.
                BrabetorAsyncRealm.deleteShopItem(typeShopListItem.offerId > 0 ? typeShopListItem.offerId : typeShopListItem.id);
                needsInvalidate = true;
                dismissAllowingStateLoss();
            }
        }));
    }

    private boolean isShopItemAnOffer() {
        // A null entry or an offerId of 0 or less counts as not an offer; an expired offer also
        // counts as not one.
        boolean isAddedAsOffer = typeShopListItem != null && typeShopListItem.offerId > 0;
        return isAddedAsOffer && !typeShopListItem.isExpired();
    }

    @Override
    protected void onFeedObject(FeedObject feedObject) {
        super.onFeedObject(feedObject);
        // An empty feed adds no title row here. A non-empty one also records its total in the
        // shared count map, keyed by the entry name lower-cased in the locale from
        // ModelDateRangeDto.
        if (!Utility.isEmpty(feedObject.getElements())) {
            addDecoration(R.layout.shop_item_related_title);
            totalRelatedItemsCount = feedObject.total;
            needsInvalidate = true;
            ShoppingListAdapter.topic_offers_count.put(typeShopListItem.name.toLowerCase(ModelDateRangeDto.locale()), totalRelatedItemsCount);
        }
    }

    @Override
    protected void onFeedFail(String reason) {
        super.onFeedFail(reason);
        // On failure the title row still appears, reporting zero offers.
        addDecoration(R.layout.shop_item_related_title);
        totalRelatedItemsCount = 0;
    }

    @Override
    protected RecyclerView.ViewHolder createDecorationViewHolder(View view, int layout) {
        if (layout == R.layout.offer_shop_decor) {
            OfferShopItemTopViewHolder vh = new OfferShopItemTopViewHolder(view);
            vh.bind(typeOffer);

            ImageView coverImage = vh.itemView.findViewById(R.id.cover_image);
            // Zooming is only wired up when original image data exists and the fragment is
            // attached to an activity.
            if (typeOffer.imageDataOriginal != null && getActivity() != null) {
                coverImage.setOnClickListener(v -> getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.root_view, ImageViewFragment.instance(typeOffer, ClickStreamButtonLocation.OFFER_IMAGE_ZOOM_SHOPPING_LIST))
                        .addToBackStack(null)
                        .commitAllowingStateLoss());
            }

            return vh;
        }
        if (layout == R.layout.my_list_edit_options) {
            // The holder is kept so saveShopItem can read the chosen amount. Its remove action
            // deletes the entry and closes the dialog.
            topOptionsViewHolder = new TopOptionsViewHolder(view, typeShopListItem, v -> removeShopItemAndFinish());
            return topOptionsViewHolder;
        }
        if (layout == R.layout.view_flyer_and_offer_buttons) {
            return new OpenFlyerAndOfferButtonsViewholder(view, typeOffer, getActivity());
        }
        if (layout == R.layout.cm_horizontal_list) {
            HorizontalListViewHolder vh = new HorizontalListViewHolder(view, this, null);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), ViewUtil.dpToPx(20));
            vh.title.setText(App.translations().FOLLOW_RELATED_OFFERS);

            // Binds only when related topics arrived. Otherwise the row keeps just its title.
            if (relatedTopics != null) {
                vh.bind(relatedTopics, false);
                vh.nestedListView.setLayoutManager(new LinearLayoutManager(App.context(), RecyclerView.HORIZONTAL, false));
            }


            return vh;
        }
        if (layout == R.layout.shop_item_related_title) {
            String text;
            // Offer entries show only the count. Other entries show the count together with the
            // entry name.
            if (isShopItemAnOffer()) {
                text = Utility.format(App.translations().FOUND_RELATED_OFFERS, totalRelatedItemsCount);
            } else {
                text = Utility.format(App.translations().FOUND_OFFERS_FOR, new Pair("amount", String.valueOf(totalRelatedItemsCount)), new Pair("for", typeShopListItem.name));
            }
            return new RelatedOffersTextViewHolder(view, totalRelatedItemsCount, text);

        }
        if (layout == R.layout.custom_shopitem_decor) {
            EmptyViewHolder emptyViewHolder = new EmptyViewHolder(view);
            ((TextView) view.findViewById(R.id.name)).setText(App.translations().NAME);
            ((TextView) view.findViewById(R.id.list_item_input)).setText(typeShopListItem.name);
            return emptyViewHolder;
        }
        return super.createDecorationViewHolder(view, layout);
    }

    @Override
    protected void bindDecorationViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the related-topics row is refreshed here, by reloading its nested adapter. Other
        // decoration rows stay as created.
        if (holder instanceof HorizontalListViewHolder) {
            HorizontalListViewHolder vh = (HorizontalListViewHolder) holder;
            if (vh.adapter != null) {
                vh.adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onFavoriteAdd(ItemTypeV2 feedElement, int position) {
        // Favoriting an offer only marks the result dirty for the caller. Other items go to the
        // base handling.
        if (feedElement instanceof TypeOffer) {
            dirty = true;
        } else {
            super.onFavoriteAdd(feedElement, position);
        }
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        // A keyword favorite redraws the related-topics row. Other results are ignored.
        if (item instanceof TypeKeyword) {
            invalidateDecorationItem(R.layout.cm_horizontal_list);
        }
    }

    public void saveShopItem(UpdateShopItemCallback cb) {
        // Without the options row there is nothing to save, and cb is called at once. Otherwise cb
        // runs once the server count update has answered, saved or not.
        if (topOptionsViewHolder != null) {
            final int amount = topOptionsViewHolder.getAmount();
            RequestManager.setListCount(getActivity(), typeShopListItem, amount, wrap(new SimpleNetCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result, int statusCode) {
                    // Uses the same key rule as removal: offerId when positive, otherwise id. The
                    // completed flag is kept as it is.
                    BrabetorAsyncRealm.saveShopItem(typeShopListItem.offerId > 0 ? typeShopListItem.offerId : typeShopListItem.id, amount, typeShopListItem.isCompleted);

                    needsInvalidate = true;

                    cb.onShopItemUpdated();
                }

                @Override
                public void onFailure(Object result, String message, int statusCode) {
                    cb.onShopItemUpdated();
                }
            }));
        } else {
            cb.onShopItemUpdated();
        }
    }

    @Override
    public void onItemClick(ItemTypeV2 item, int position) {
        // Keywords open their hashtag screen inside this dialog, on the back stack. Other items
        // use the base click handling.
        if (item instanceof TypeKeyword) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.root_view, HashTagScreenFragment.instance((TypeKeyword) item, false))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            super.onItemClick(item, position);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.shop_item_layout;
    }

    @Override
    public boolean onBackButtonClicked() {
        // Pressing back re-registers this page as current. Returning false leaves the back press
        // to the caller.
        trackPageView();
        return false;
    }

    private void trackPageView() {
        // Offer entries are tracked by offerId and other entries by their own id. The page is
        // registered first, then set as the current click-stream source.
        ClickStreamHelper.registerPageView(ClickStreamPage.SHOPPING_LIST_ITEM, ClickStreamSourceManager.getCurrentClickStreamSource(), isShopItemAnOffer() ? typeShopListItem.offerId : typeShopListItem.id);
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.SHOPPING_LIST_ITEM, isShopItemAnOffer() ? typeShopListItem.offerId : typeShopListItem.id);
    }

    /**
     * Passed to OfferFragment in onResume and cleared in onDismiss.
     */
    OfferFragment.BottomSheetDismissListener dismissListener = this::trackPageView;

    /**
     * Lets the caller continue once the amount save has finished or failed.
     */
    public interface UpdateShopItemCallback {
        void onShopItemUpdated();
    }
}
