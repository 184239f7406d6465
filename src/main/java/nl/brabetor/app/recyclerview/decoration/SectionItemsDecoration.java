package nl.brabetor.app.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.helper.ViewUtil;

/**
 * Groups a settings list into sections: every section header but the first gets a gap above
 * it, and rows inside a section are separated by a line. Headers are the rows whose view type is
 * R.layout.settings_header_item (see UserSettingsAdapter).
 */
public class SectionItemsDecoration extends MyDividerDecoration {
    private final int sectionGap = ViewUtil.dpToPx(24);

    public SectionItemsDecoration() {
        super(App.context(), RecyclerView.VERTICAL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 && isHeader(parent, position))
            outRect.top = sectionGap;
    }

    @Override
    protected boolean shouldDraw(View child, int position, int adapterSize) {
        RecyclerView parent = (RecyclerView) child.getParent();
        return super.shouldDraw(child, position, adapterSize) && !isHeader(parent, position) && !isHeader(parent, position + 1);
    }

    private static boolean isHeader(RecyclerView parent, int position) {
        return parent.getAdapter() != null && parent.getAdapter().getItemViewType(position) == R.layout.settings_header_item;
    }
}
