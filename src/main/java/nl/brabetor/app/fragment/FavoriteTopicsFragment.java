/*
 * Shows the keyword topics the user follows: a header row, then one horizontal row of offers per
 * followed keyword, or a single popular-topics row when nothing is followed. onViewCreated joins
 * the header and the row adapter in a ConcatAdapter and requests the followed keywords. When they
 * arrive it attaches the adapter, builds the rows and records each row's keyword in keywordsByRow.
 * onClickShowAll and request later use that map to turn a row back into its keyword, for
 * navigation and for loading more offers.
 */
package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.FeedObjectTyped;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.KeywordWithOffers;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.Translation;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.interfaces.FavoritesListener;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;
import nl.brabetor.app.recyclerview.adapter.base.ViewTypeItemsAdapter;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.recyclerview.viewholder.HorizontalListViewHolder;
import nl.brabetor.app.recyclerview.viewholder.TopicsTopHeaderViewHolder;
import nl.brabetor.app.service.BaseCallback;

public class FavoriteTopicsFragment extends BaseFragment implements EveryThingListener, FeedCollectionAdapter.Requester {

    /**
     * Filled only for rows built from followed keywords. The popular-topics row is never added, so
     * lookups for it return null and onClickShowAll and request do nothing for it.
     */
    private HashMap<FeedObject, TypeKeyword> keywordsByRow = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_list_layout_favorite_topics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        var rv = view.<RecyclerView>findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        var collectionAdapter = new FeedCollectionAdapter(this, cachePool(), this, "topics") {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                var item = getItem(position);
                // Any holder that is not a horizontal list gets nothing bound, not even a title.
                if (!(holder instanceof HorizontalListViewHolder))
                    return;
                var viewHolder = (HorizontalListViewHolder) holder;
                var hasElements = !Utility.isEmpty(item.getElements());
                if (hasElements)
                    super.onBindViewHolder(holder, position);
                else {
                    // A row with no offers gets a one-item text row instead. For a keyword "shoes"
                    // the text is FOUND_OFFERS_FOR filled with amount "0" and for "# shoes".
                    var adapter = new FeedRowAdapter(null, FeedItemView.TEXT, false, false);
                    var text = Utility.format(App.translations().FOUND_OFFERS_FOR, new Pair<>("amount", "0"), new Pair<>("for", item.title));
                    adapter.addAll(Collections.singletonList(new ItemTypeV2(text)));
                    viewHolder.bind(adapter);
                }
                viewHolder.title.setText(item.title);
                // The count is hidden when the row holds keyword elements rather than offers;
                // otherwise it shows the row's total.
                if (hasElements && item.getElements().get(0) instanceof TypeKeyword)
                    viewHolder.countIndicator.setVisibility(View.GONE);
                else {
                    viewHolder.countIndicator.setVisibility(View.VISIBLE);
                    viewHolder.countIndicator.setText(Translation.offersCountText(item.total));
                }
            }

            @Override
            protected boolean supportsLazyLoading(FeedObject item) {
                // Returning false turns off lazy loading for every row here.
                return false;
            }
        };
        var header = new ViewTypeItemsAdapter() {
            @Override
            protected RecyclerView.ViewHolder onDelegateCreateViewHolder(View view, int viewType) {
                var holder = new TopicsTopHeaderViewHolder(view);
                holder.titleView.setText(App.translations().FOLLOW_HASH);
                // The text is chosen only when the holder is created, so it does not follow later
                // changes to the map.
                if (keywordsByRow.isEmpty()) {
                    holder.infoView.setText(App.translations().NOT_FOLLOWING_TOPIC);
                } else {
                    holder.infoView.setText(App.translations().FOLLOWING_PRODUCT_KEYWORDS_AND_PRODUCTS);
                }
                // The add button opens the keyword bookmark list, but only while a host callback
                // is set; the click-stream source is updated first so the new screen sees it.
                holder.addButton.setOnClickListener(v -> {
                    if (hostCallback != null) {
                        ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.ADD_ICON.getStringValue());
                        hostCallback.addFragment(BookmarkItemsListFragment.instance("keyword"));
                    }
                });
                return holder;
            }
        };
        // One item, so the header adds exactly one row above the topic rows.
        header.add(R.layout.follow_topic_header_item);
        var adapter = new ConcatAdapter(header, collectionAdapter);
        loadingView = view.findViewById(R.id.internal_progress);
        // Emptied before each load so rows from an earlier view creation cannot match or be
        // reused.
        keywordsByRow.clear();
        RequestManager.getBookmarkKeywordsWithOffers(getActivity(), wrap(new SimpleNetCallback<FeedObjectTyped<KeywordWithOffers>>() {
            @Override
            public void onSuccess(FeedObjectTyped<KeywordWithOffers> data, int code) {
                // The adapter is attached only once the first response arrives, so the list stays
                // empty until then.
                rv.setAdapter(adapter);
                //if user follow some topics
                if (!Utility.isEmpty(data.items)) {
                    List<FeedObject> list = new ArrayList<>();
                    for (var keyword : data.items) {
                        var row = new FeedObject();
                        // The prefix makes the title "# shoes" for a keyword named "shoes".
                        row.title = "# " + keyword.name;
                        row.items = new ArrayList<>();
                        row.alias = ClickStreamSourceSection.KEYWORD_ROW_PROFILE_FAVORITES.getStringValue();
                        // Offers and total are copied only when the keyword has offers. Otherwise
                        // items stay empty and the text placeholder is shown when the row is
                        // bound.
                        if (!FeedObject.isEmpty(keyword.offers)) {
                            row.items.addAll(keyword.offers.getElements());
                            row.total = keyword.offers.getTotal();
                        }
                        keywordsByRow.put(row, keyword);
                        list.add(row);
                    }
                    // update replaces the rows, while the fallback below appends its single row
                    // with add.
                    collectionAdapter.update(list);
                }//if user does not follow any topics so show popular topics
                else {
                    RequestManager.getKeywords(getActivity(), "popular", 0, wrap(new SimpleNetCallback<FeedObject>() {
                        @Override
                        public void onSuccess(FeedObject data, int code) {
                            data.title = App.translations().POPULAR_TOPICS_TO_FOLLOW;
                            // Total is forced to 0 for the fallback row.
                            data.total = 0;
                            data.alias = ClickStreamSourceSection.POPULAR_PRODUCT_KEYWORDS.getStringValue();
                            collectionAdapter.add(data);
                        }
                    }));
                }
            }
        }));
    }


    @Override
    public void onClickShowAll(FeedObject item) {
        // Only rows with a recorded keyword navigate; the click-stream source is set before the
        // host is told.
        var keyword = keywordsByRow.get(item);
        if (hostCallback != null && keyword != null) {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.KEYWORD_ROW_PROFILE_FAVORITES.getStringValue());
            hostCallback.onItemClick(keyword);
        }
    }

    @Override
    public void onItemClick(ItemTypeV2 item, int position) {
        if (hostCallback != null) {
            hostCallback.onItemClick(item);
        }
    }

    @Override
    public void onFavoriteAdd(ItemTypeV2 item, int position) {
        // The bookmark is forwarded only when the parent fragment implements FavoritesListener;
        // otherwise it is dropped.
        if (getParentFragment() instanceof FavoritesListener)
            ((FavoritesListener) getParentFragment()).onItemBookmark(item);
    }

    @Override
    public void request(FeedObject item, int position, BaseCallback<FeedObject> callback) {
        // Loads more offers for the row's keyword, passing along the position the adapter gives.
        // For a row without a keyword the callback is never called.
        var keyword = keywordsByRow.get(item);
        if (keyword != null)
            RequestManager.getOffersForTopic(getActivity(), keyword.id, position, callback);
    }
}
