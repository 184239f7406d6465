/*
 * Sets up both buttons once, at construction, for the single offer passed in, so the holder stays
 * tied to that offer and has no bind step. The flyer button opens FlyerActivity with the flyer id
 * and the offer id under Tag keys, so the flyer can open at that offer. The other button opens
 * WebViewActivity with the offer's externalUrl under the "url" extra. Button labels come from the
 * app translations.
 */
package nl.brabetor.app.recyclerview.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.flyer.FlyerActivity;

/**
 * Buttons under an offer (view_flyer_and_offer_buttons): open its flyer at the offer's page,
 * and open its external link in the in-app browser. Each shows only when the offer has it.
 */
public class OpenFlyerAndOfferButtonsViewholder extends RecyclerView.ViewHolder {

    public OpenFlyerAndOfferButtonsViewholder(View itemView, TypeOffer offer, Activity activity) {
        super(itemView);
        TextView flyerButton = itemView.findViewById(R.id.open_flyer_btn);
        TextView offerButton = itemView.findViewById(R.id.open_offer_btn);
        flyerButton.setText(App.translations().VIEW_IN_FLYER);
        offerButton.setText(App.translations().getSTOREPAGEWEBSITEOPENINBROWSER());
        flyerButton.setVisibility(offer.flier != null ? View.VISIBLE : View.GONE);
        offerButton.setVisibility(offer.externalUrl != null ? View.VISIBLE : View.GONE);
        // Both ids are read when the button is tapped, not when the holder is built.
        flyerButton.setOnClickListener(v -> activity.startActivity(new Intent(activity, FlyerActivity.class)
                .putExtra(Tag.FLYER_ID, offer.flier.id)
                .putExtra(Tag.FLYER_PAGE_OFFER_ID, offer.id)));
        offerButton.setOnClickListener(v -> activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("url", offer.externalUrl)));
    }
}
