package nl.brabetor.app.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.helper.ViewUtil;

/**
 * A divider after every row but the last. VERTICAL lists get a line below each row, HORIZONTAL
 * lists one to its right. Subclasses choose the rows (shouldDraw) and inset the line
 * (getMargins).
 */
public class MyDividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final int thickness;
    private final Rect noMargins = new Rect();

    public MyDividerDecoration(Context context, int orientation) {
        this(context, orientation, null);
    }

    /**
     * A null divider draws a 1 dp translucent grey line.
     */
    public MyDividerDecoration(Context context, int orientation, @Nullable Drawable divider) {
        this.orientation = orientation;
        this.divider = divider != null ? divider : new ColorDrawable(0x1F000000);
        int size = orientation == RecyclerView.VERTICAL ? this.divider.getIntrinsicHeight() : this.divider.getIntrinsicWidth();
        this.thickness = size > 0 ? size : ViewUtil.dpToPx(1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL)
            outRect.set(0, 0, 0, thickness);
        else
            outRect.set(0, 0, thickness, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int adapterSize = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !shouldDraw(child, position, adapterSize))
                continue;
            Rect m = getMargins(position);
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom() + (int) child.getTranslationY();
                divider.setBounds(parent.getPaddingLeft() + m.left, top, parent.getWidth() - parent.getPaddingRight() - m.right, top + thickness);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                divider.setBounds(left, parent.getPaddingTop() + m.top, left + thickness, parent.getHeight() - parent.getPaddingBottom() - m.bottom);
            }
            divider.draw(c);
        }
    }

    /**
     * Draws after every row except the last one of the adapter.
     */
    protected boolean shouldDraw(View child, int position, int adapterSize) {
        return position < adapterSize - 1;
    }

    /**
     * Insets of the line for the row at adapterPosition; none by default.
     */
    protected Rect getMargins(int adapterPosition) {
        return noMargins;
    }
}
