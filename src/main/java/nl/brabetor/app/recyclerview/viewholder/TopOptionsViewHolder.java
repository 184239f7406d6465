package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.neww.TypeShopListItem;

/**
 * The amount editor of a shopping-list item (my_list_edit_options): minus and plus change the
 * amount, never below 1; getAmount gives the edited value (0 once deleted). The delete button
 * shows only when a delete action is given.
 */
public class TopOptionsViewHolder extends RecyclerView.ViewHolder {
    private final TextView countView;
    private int amount;

    public TopOptionsViewHolder(View itemView, TypeShopListItem item, @Nullable View.OnClickListener onDelete) {
        super(itemView);
        countView = itemView.findViewById(R.id.count_view);
        amount = Math.max(1, item.count);
        showAmount();
        itemView.findViewById(R.id.count_minus).setOnClickListener(v -> {
            if (amount > 1) {
                amount--;
                showAmount();
            }
        });
        itemView.findViewById(R.id.count_plus).setOnClickListener(v -> {
            amount++;
            showAmount();
        });
        TextView deleteView = itemView.findViewById(R.id.delete_btn);
        deleteView.setText(App.translations().DELETE);
        deleteView.setVisibility(onDelete != null ? View.VISIBLE : View.GONE);
        // Deleting leaves an amount of 0, so the save on the sheet's dismiss removes the item too
        // instead of putting it back.
        deleteView.setOnClickListener(onDelete == null ? null : v -> {
            amount = 0;
            onDelete.onClick(v);
        });
    }

    public int getAmount() {
        return amount;
    }

    private void showAmount() {
        countView.setText(String.valueOf(amount));
    }
}
