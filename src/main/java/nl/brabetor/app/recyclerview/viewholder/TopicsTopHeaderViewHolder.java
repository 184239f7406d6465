/*
 * Looks up the title text, add button and info text views of a header row once, so callers can set
 * them through the public fields.
 */
package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;

public class TopicsTopHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView addButton;
    public TextView infoView;

    public TopicsTopHeaderViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
        addButton = itemView.findViewById(R.id.add_btn);
        infoView = itemView.findViewById(R.id.info_view);
    }
}
