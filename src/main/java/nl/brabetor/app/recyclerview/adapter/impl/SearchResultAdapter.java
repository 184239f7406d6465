/*
 * Shows search results in one presentation style at a time (flier, offer, offer style 2 or
 * keyword) and adds a trailing loading row while more results remain. setData replaces the list,
 * the total available and the style. addData appends a page, and getItemCount adds the loader slot
 * whenever canLoadMore holds. Click handlers are attached once per holder in onCreateViewHolder.
 * At click time they look the item up by binding position, record the click-stream source with a
 * 1-based position and pass the item to the listener. Offer-style-2 rows also open a shared
 * add-to-list helper. The nested ChooserViewHolder shows result counts for offers, fliers and
 * topics, and can resize its radio buttons to fit the row.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.SearchHit;
import nl.brabetor.app.dataModel.neww.SearchResultV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.helper.AddToMyListHelper;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.other.SearchItemView;
import nl.brabetor.app.recyclerview.listener.FeedElementListener;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;
import nl.brabetor.app.recyclerview.viewholder.KeywordViewHolder;
import nl.brabetor.app.recyclerview.viewholder.OfferRowViewHolder;
import nl.brabetor.app.recyclerview.viewholder.SearchFlierHolder;
import nl.brabetor.app.recyclerview.viewholder.SearchOfferHolder;
import nl.brabetor.app.views.MyRadioGroup;
import nl.brabetor.app.views.ShopCountViewHelper;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every row uses the single style in feedItemView.
     */
    private List<ItemTypeV2> data = new ArrayList<>();
    private SearchItemView feedItemView = SearchItemView.FLIER;
    private final FeedElementListener elementListener;
    private AddToMyListHelper addListHelper;
    /**
     * Total results available. canLoadMore compares it with data.size().
     */
    private int maxItemCount;

    /**
     * Mapped to a click-stream section on every item click. It is changed through
     * setSearchBarSourceSection.
     */
    private String searchBarSourceSection = SearchResultV2.SEARCH_TYPE_OFFER;

    public SearchResultAdapter(FeedElementListener elementListener) {
        this.elementListener = elementListener;
    }


    public void setData(List<ItemTypeV2> data, int maxItemCount, SearchItemView feedItemView) {
        // A null style clears the list and sets the maximum to 0, so no loader row appears. The
        // previous style is kept.
        if (feedItemView == null) {
            this.data = new ArrayList<>();
            this.maxItemCount = 0;
            notifyDataSetChanged();

            return;
        }

        this.feedItemView = feedItemView;
        this.maxItemCount = maxItemCount;
        // Keeps the caller's list object itself. addData appends into this same object, so the
        // caller's list grows too.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<ItemTypeV2> list) {
        // Appends a page to the current list and refreshes the whole adapter rather than a range.
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // This position exists only when getItemCount counted the loader slot. For example, with
        // 20 items and a maximum of 50 the count is 21, and position 20 is the loader.
        if (position == data.size())
            return R.layout.loading_view_item;
        // Data rows use the current style's layout id as their view type, so onCreateViewHolder
        // can inflate the view type directly.
        return feedItemView.getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == R.layout.loading_view_item) {
            // The loader row wraps its content height, whatever height its layout declares.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return new ProgressHolder(view);
        }

        final BaseViewHolder baseViewHolder;
        // The holder class follows the adapter's current style, not the viewType argument.
        switch (feedItemView) {
            case FLIER:
                baseViewHolder = new SearchFlierHolder(view);
                break;

            case OFFER:
                baseViewHolder = new SearchOfferHolder(view);
                break;

            case OFFER_STYLE_2:
                OfferRowViewHolder offerRowViewHolder = new OfferRowViewHolder(view, true);
                baseViewHolder = offerRowViewHolder;

                // The count badge takes the shared animated text and background colors from
                // ShopCountViewHelper.
                offerRowViewHolder.countView.setTextColor(ShopCountViewHelper.textAnimatedColor);
                offerRowViewHolder.countView.setBackgroundTintList(ColorStateList.valueOf(ShopCountViewHelper.bgAnimatedColor));

                // The add button and the count badge share this handler. It looks the item up when
                // clicked and stops if AppUtils.checkMyListLimit reports the list limit. Otherwise
                // it gives the helper to the holder, opens it on this row's views and then tells
                // the listener.
                View.OnClickListener FavoriteAddedClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (elementListener != null) {
                            ItemTypeV2 dto = getItem(offerRowViewHolder.getBindingAdapterPosition());

                            if (dto != null) {

                                boolean overItemLimit = AppUtils.checkMyListLimit(dto);

                                if (overItemLimit) {
                                    return;
                                }

                                // Created on the first click with this view's context. After that
                                // the one helper serves every offer-style-2 row.
                                if (addListHelper == null)
                                    addListHelper = new AddToMyListHelper(view.getContext(), false);

                                offerRowViewHolder.setListHelper(addListHelper);
                                addListHelper.open(dto, offerRowViewHolder.addToListBtn, offerRowViewHolder.countView, false, false);

                                elementListener.onFavoriteAdd(dto, offerRowViewHolder.getBindingAdapterPosition());
                            }
                        }
                    }
                };

                offerRowViewHolder.addToListBtn.setOnClickListener(FavoriteAddedClick);
                offerRowViewHolder.countView.setOnClickListener(FavoriteAddedClick);

                break;

            case KEYWORD:
                baseViewHolder = new KeywordViewHolder(view);
                break;

            default:
                return null;
        }



        // The row click resolves its item when clicked, and skips it if the holder has no
        // position. It records a 1-based position, for example row index 2 is logged as 3, before
        // forwarding. Offer items are then marked dirty through MainActivity.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elementListener != null) {
                    ItemTypeV2 dto = getItem(baseViewHolder.getBindingAdapterPosition());
                    if (dto != null) {
                        ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.Companion.getSearchBarSourceSection(searchBarSourceSection), baseViewHolder.getBindingAdapterPosition() + 1);
                        elementListener.onItemClick(dto, baseViewHolder.getBindingAdapterPosition());
                    }

                    if (dto instanceof TypeOffer)
                        markViewHolderAsDirty(baseViewHolder);
                }
            }
        });

        return baseViewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof BaseViewHolder)
            ((BaseViewHolder) holder).onViewRecycled();
    }

    /**
     * Does nothing unless the row's context is a MainActivity.
     */
    private void markViewHolderAsDirty(BaseViewHolder holder) {
        if (holder.itemView.getContext() instanceof MainActivity) {
            ((MainActivity) holder.itemView.getContext()).markRecyclerViewItem(holder);
        }
    }

    /**
     * NO_POSITION gives null, so click handlers skip holders that are not bound to a position.
     * Other positions index straight into the list.
     */
    private ItemTypeV2 getItem(int position) {
        if (position == RecyclerView.NO_POSITION)
            return null;

        return this.data.get(position);
    }

    public List<ItemTypeV2> getData() {
        return data;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only BaseViewHolder rows are bound, so the loader row receives no data.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the loader row.
        return data.size() + (canLoadMore() ? 1 : 0);
    }

    public boolean canLoadMore() {
        // Returns false for an empty list, so an empty result never shows a loader. For example, 0
        // of 10 gives false, 5 of 10 gives true and 10 of 10 gives false.
        return data.size() > 0 && data.size() < maxItemCount;
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {

        ProgressHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the result-type radio row. Each label and count view may be absent from the layout, so
     * every use is null-checked. The labels are set from translations when the holder is created.
     */
    public static class ChooserViewHolder extends RecyclerView.ViewHolder {

        /**
         * The preferred horizontal padding on each side of every radio child.
         */
        private int designPadding = ViewUtil.dpToPx(14.0F);

        TextView offersTextView;
        TextView fliersTextView;
        TextView topicsTextView;
        TextView offersCountView;
        TextView fliersCountView;
        TextView topicsCountView;
        public MyRadioGroup radioGroup;

        /**
         * When true, every bind recomputes the child widths after the counts change.
         */
        private boolean needsPreLayout;


        public ChooserViewHolder(@NonNull View itemView, boolean needsPreLayout) {
            super(itemView);

            radioGroup = itemView.findViewById(R.id.radioGroup);
            this.offersTextView = itemView.findViewById(R.id.offers_txt);
            this.offersCountView = itemView.findViewById(R.id.offers_cnt);
            this.fliersTextView = itemView.findViewById(R.id.fliers_txt);
            this.fliersCountView = itemView.findViewById(R.id.fliers_cnt);
            this.topicsTextView = itemView.findViewById(R.id.topics_txt);
            this.topicsCountView = itemView.findViewById(R.id.topics_cnt);

            this.needsPreLayout = needsPreLayout;

            if (this.offersTextView != null)
                this.offersTextView.setText(App.translations().OFFERS);
            if (this.fliersTextView != null)
                this.fliersTextView.setText(App.translations().FLYERS);
            if (this.topicsTextView != null)
                this.topicsTextView.setText(App.translations().TOPICS);
        }

        public void bind(SearchResultV2 searchResult) {
            // A null result leaves the previous counts on screen.
            if (searchResult == null) return;

            if (offersCountView != null) {
                SearchHit searchHit = searchResult.resultFor(SearchResultV2.SEARCH_TYPE_OFFER);
                // A missing hit shows "0".
                offersCountView.setText(searchHit != null ? String.valueOf(searchHit.total) : "0");
            }

            if (fliersCountView != null) {
                SearchHit searchHit = searchResult.resultFor(SearchResultV2.SEARCH_TYPE_FLIER);
                fliersCountView.setText(searchHit != null ? String.valueOf(searchHit.total) : "0");
            }

            if (topicsCountView != null) {
                SearchHit searchHit = searchResult.resultFor(SearchResultV2.SEARCH_TYPE_KEYWORDS);
                topicsCountView.setText(searchHit != null ? String.valueOf(searchHit.total) : "0");
            }

            if (needsPreLayout)
                measureAndLayout();
        }


        /**
         * Uses the parent's current width minus the paddings of the parent and the radio group.
         * Each child is measured unconstrained with horizontal padding cleared, and its width plus
         * twice the design padding is subtracted. If that fits, configure uses the design padding.
         * If not, half the per-child overflow is taken off the padding: with 3 children and -30
         * remaining, floor(-10 * 0.5) = -5 gives 9px instead of 14px. If the padding would still
         * be negative, the children share the width equally.
         */
        private void measureAndLayout() {

            View parent = (View) radioGroup.getParent();

            //calculate the width available to be used
            int availableWidth = parent.getWidth()
                    - parent.getPaddingLeft() - parent.getPaddingRight()
                    - radioGroup.getPaddingLeft() - radioGroup.getPaddingRight();

            List<View> childViewList = new ArrayList<>();

            int widthRemaining = availableWidth;

            // 1st measuring
            for (int index = 0; index < radioGroup.getChildCount(); ++index) {

                View childView = radioGroup.getChildAt(index);

                // reset everything before measurement
                childView.setPadding(0, childView.getPaddingTop(), 0, childView.getPaddingBottom());
                childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // add it to the list for 2nd measuring
                childViewList.add(childView);

                // calculate the available space remaining
                widthRemaining -= width(childView, designPadding);
            }

            // sort it ascending : bottom up layout will be easier
            Collections.sort(childViewList, (v1, v2) -> v1.getMeasuredWidth() - v2.getMeasuredWidth());

            // every child fits with the design padding
            if (widthRemaining >= 0) {
                Log.d("measure_test", "calculating");
                configure(childViewList, availableWidth, designPadding);
                radioGroup.requestLayout();
            } else {

                // try to adjust padding
                int adjustedPadding = (int) Math.floor(((float) widthRemaining / (float) radioGroup.getChildCount()) * 0.5f);
                int finalPadding = designPadding + adjustedPadding;

                // can be fit but with adjusted padding
                if (finalPadding >= 0) {
                    Log.d("measure_test", "adjusted calculating " + finalPadding);
                    configure(childViewList, availableWidth, finalPadding);
                    radioGroup.requestLayout();
                } else {
                    // can't fit even with zero padding
                    Log.d("measure_test", "can't fit");
                    // Integer division, so 320px over 3 children gives 106px each, and the
                    // leftover pixels are not assigned.
                    int equalWidth = availableWidth / childViewList.size();
                    for (View view : childViewList) {
                        view.getLayoutParams().width = equalWidth;
                        view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                    }
                }
            }
        }

        /**
         * Works recursively. If the widest remaining child fits an equal share with padding, every
         * remaining child gets that share. Otherwise the widest child wraps its content with
         * padding, and its width is taken away before the rest are split. Example with 300px,
         * children of 40, 50 and 120px and 14px padding: the share is 100 but 148 > 100, so the
         * 120px child wraps. 152px is left for two: the share is 76 but 78 > 76, so the 50px child
         * wraps. 74px is left, and 68 ≤ 74, so the last child gets 74px.
         */
        private void configure(List<View> childViews, int availableWidth, int requiredPadding) {
            // An empty list ends the recursion.
            if (childViews.isEmpty()) return;

            int equalWidth = availableWidth / childViews.size();

            int lastViewFullWidth = width(childViews.get(childViews.size() - 1), requiredPadding);

            if (lastViewFullWidth <= equalWidth) {
                // every child can be assigned with equal width keeping required padding
                for (View view : childViews) {
                    view.getLayoutParams().width = equalWidth;
                    // Equal-share children drop horizontal padding, because the share already
                    // includes the spacing.
                    view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                }
            } else {
                // we've to remove this view and recalculate everything from begining with the previous child-set
                View view = childViews.remove(childViews.size() - 1);
                // A removed child wraps its content and carries the padding on both sides.
                view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setPadding(requiredPadding, view.getPaddingTop(), requiredPadding, view.getPaddingBottom());
                configure(childViews, availableWidth - width(view, requiredPadding), requiredPadding);
            }

        }


        /**
         * The measured width plus the padding on both sides.
         */
        private int width(View view, int padding) {
            return view.getMeasuredWidth() + 2 * padding;
        }
    }


    public void setSearchBarSourceSection(String section) {
        this.searchBarSourceSection = section;
    }
}
