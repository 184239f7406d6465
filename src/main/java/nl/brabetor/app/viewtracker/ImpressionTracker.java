package nl.brabetor.app.viewtracker;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;

/**
 * Sends click-stream impressions for the items of registered rows (RecyclerViews of a
 * FeedRowAdapter): an item counts once at least half of it has been on screen for the tracker's
 * minimum time without a break. Each item is sent once per row section for the tracker's life.
 */
public class ImpressionTracker {
    private final int minVisibleMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<RecyclerView, Row> rows = new HashMap<>();
    private final Set<String> sent = new HashSet<>();

    /**
     * @param minVisibleMillis how long an item must stay visible to count, in ms
     */
    public ImpressionTracker(Activity activity, int minVisibleMillis) {
        this.minVisibleMillis = minVisibleMillis;
    }

    /**
     * Tracks the row; its impressions go out as page pageSectionName, name items (e.g. "flyer",
     * "related-flyers"), with the item's id and type.
     */
    public void addView(RecyclerView recyclerView, String pageSectionName, String items) {
        removeView(recyclerView);
        Row row = new Row(recyclerView, pageSectionName, items);
        rows.put(recyclerView, row);
        recyclerView.addOnScrollListener(row.scrollListener);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(row.layoutListener);
        row.check();
    }

    public void removeView(RecyclerView recyclerView) {
        Row row = rows.remove(recyclerView);
        if (row != null) {
            recyclerView.removeOnScrollListener(row.scrollListener);
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(row.layoutListener);
            row.visibleSince.clear();
        }
    }

    public void destroy() {
        for (RecyclerView recyclerView : new HashSet<>(rows.keySet())) {
            removeView(recyclerView);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private class Row {
        final RecyclerView recyclerView;
        final String page;
        final String name;
        /** Item id → when it became visible, for items not sent yet. */
        final Map<Integer, Long> visibleSince = new HashMap<>();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::check;
        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                check();
            }
        };

        Row(RecyclerView recyclerView, String page, String name) {
            this.recyclerView = recyclerView;
            this.page = page;
            this.name = name;
        }

        /** Starts the clock for newly visible items, stops it for hidden ones, sends the due ones. */
        void check() {
            if (rows.get(recyclerView) != this || !(recyclerView.getAdapter() instanceof FeedRowAdapter)) return;
            FeedRowAdapter adapter = (FeedRowAdapter) recyclerView.getAdapter();
            // The handler's clock, so the delayed check always finds the item due.
            long now = SystemClock.uptimeMillis();
            Map<Integer, ItemTypeV2> visible = new HashMap<>();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                ItemTypeV2 item = adapter.getItem(recyclerView.getChildAdapterPosition(child));
                if (item != null && !sent.contains(key(item)) && isHalfVisible(child)) {
                    visible.put(item.id, item);
                }
            }
            visibleSince.keySet().retainAll(visible.keySet());
            for (ItemTypeV2 item : visible.values()) {
                Long since = visibleSince.get(item.id);
                if (since == null) {
                    visibleSince.put(item.id, now);
                    handler.postDelayed(this::check, minVisibleMillis);
                } else if (now - since >= minVisibleMillis) {
                    send(item);
                }
            }
        }

        private void send(ItemTypeV2 item) {
            sent.add(key(item));
            visibleSince.remove(item.id);
            Map<String, Object> params = new HashMap<>();
            params.put("id", String.valueOf(item.id));
            params.put("type", item.type);
            Api.impression(page, name, params);
        }

        private String key(ItemTypeV2 item) {
            return page + "/" + name + "/" + item.id;
        }

        private boolean isHalfVisible(View child) {
            Rect shown = new Rect();
            if (!child.isShown() || !child.getGlobalVisibleRect(shown)) return false;
            return 2L * shown.width() * shown.height() >= (long) child.getWidth() * child.getHeight();
        }
    }
}
