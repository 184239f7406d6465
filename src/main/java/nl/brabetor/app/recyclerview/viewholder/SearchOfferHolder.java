package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;

/**
 * An offer search result: the generic offer card, with its shopping-list amount.
 */
public class SearchOfferHolder extends BaseAddOfferViewHolder {
    public SearchOfferHolder(View itemView) {
        super(itemView);
    }
}
