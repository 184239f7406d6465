package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;

/**
 * A topic chip (feed_item_keyword): the generic card showing the keyword's name.
 */
public class KeywordViewHolder extends BaseViewHolder {
    public KeywordViewHolder(View itemView) {
        super(itemView);
    }
}
