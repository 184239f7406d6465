package nl.brabetor.app.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the one-span cards of a GridLayoutManager: the outer columns get outerSpace on their
 * outer side, every side between two columns gets innerSpace, and each card gets bottomSpace
 * below. Rows spanning the full width get no offsets.
 */
public class FlyerGridDecoration extends RecyclerView.ItemDecoration {
    private final int outerSpace;
    private final int innerSpace;
    private final int spanCount;
    private final int bottomSpace;

    public FlyerGridDecoration(int outerSpace, int innerSpace, int spanCount, int bottomSpace) {
        this.outerSpace = outerSpace;
        this.innerSpace = innerSpace;
        this.spanCount = spanCount;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams))
            return;
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.getSpanSize() >= spanCount)
            return;
        int column = lp.getSpanIndex();
        outRect.left = column == 0 ? outerSpace : innerSpace;
        outRect.right = column + lp.getSpanSize() >= spanCount ? outerSpace : innerSpace;
        outRect.bottom = bottomSpace;
    }
}
