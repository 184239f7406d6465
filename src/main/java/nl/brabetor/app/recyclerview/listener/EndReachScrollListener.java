package nl.brabetor.app.recyclerview.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onEndReached whenever the list is scrolled (or laid out) so that one of its last
 * VISIBLE_THRESHOLD + 1 items shows. It fires repeatedly; callers guard against loading twice.
 * Works with LinearLayoutManager and its subclass GridLayoutManager.
 */
public abstract class EndReachScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
            return;
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = lm.getItemCount();
        if (count > 0 && lm.findLastVisibleItemPosition() >= count - 1 - VISIBLE_THRESHOLD)
            onEndReached();
    }

    public abstract void onEndReached();
}
