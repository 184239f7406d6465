package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The title above the related offers (shop_item_related_title, a TextView root). With no
 * related offers the title still shows, dimmed.
 */
public class RelatedOffersTextViewHolder extends RecyclerView.ViewHolder {

    public RelatedOffersTextViewHolder(View itemView, int count, String text) {
        super(itemView);
        ((TextView) itemView).setText(text);
        itemView.setAlpha(count > 0 ? 1.0f : 0.5f);
    }
}
