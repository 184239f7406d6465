package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.neww.TypeOffer;

/**
 * The offer at the top of a shopping-list item's sheet (offer_shop_decor): the generic card with
 * a large image, plus the store's name.
 */
public class OfferShopItemTopViewHolder extends BaseViewHolder {
    private final TextView storeView;

    public OfferShopItemTopViewHolder(View itemView) {
        super(itemView);
        storeView = itemView.findViewById(R.id.store_name);
    }

    public void bind(TypeOffer offer) {
        super.bind(offer);
        storeView.setText(offer.store != null ? offer.store.name : null);
    }
}
