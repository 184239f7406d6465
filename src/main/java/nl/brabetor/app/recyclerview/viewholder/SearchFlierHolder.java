package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;

/**
 * A flyer search result: the generic card with cover, name and period.
 */
public class SearchFlierHolder extends BaseViewHolder {
    public SearchFlierHolder(View itemView) {
        super(itemView);
    }
}
