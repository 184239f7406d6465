package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;

import nl.brabetor.app.dataModel.neww.ItemTypeV2;

/**
 * A card with actions: the full-width offer row (feed_item_offer_row), and the card FeedRowAdapter
 * uses for every style without a holder of its own. Without showActions the card shows neither
 * its heart nor the add button and amount.
 */
public class OfferRowViewHolder extends BaseAddOfferViewHolder {
    private final boolean showActions;

    public OfferRowViewHolder(View itemView, boolean showActions) {
        super(itemView);
        this.showActions = showActions;
    }

    @Override
    public void bind(ItemTypeV2 item) {
        super.bind(item);
        if (!showActions) {
            for (View v : new View[]{addToListBtn, countView, likeView})
                if (v != null)
                    v.setVisibility(View.GONE);
        }
    }
}
