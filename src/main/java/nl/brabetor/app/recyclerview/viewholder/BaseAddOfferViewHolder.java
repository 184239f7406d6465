package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.helper.AddToMyListHelper;

/**
 * A card that can add its offer to the shopping list: the add button (add_list) shows while the
 * offer is not on the list, the amount (count_view) once it is.
 */
public class BaseAddOfferViewHolder extends BaseViewHolder {
    public View addToListBtn;
    public TextView countView;
    private AddToMyListHelper listHelper;

    public BaseAddOfferViewHolder(View itemView) {
        super(itemView);
        addToListBtn = itemView.findViewById(R.id.add_list);
        countView = itemView.findViewById(R.id.count_view);
    }

    @Override
    public void bind(ItemTypeV2 item) {
        super.bind(item);
        if (addToListBtn == null || countView == null)
            return;
        Integer amount = item instanceof TypeOffer ? RealmRuntime.getShoppingItems().get(item.id) : null;
        boolean onList = amount != null && amount > 0;
        addToListBtn.setVisibility(item instanceof TypeOffer && !onList ? View.VISIBLE : View.GONE);
        countView.setVisibility(onList ? View.VISIBLE : View.GONE);
        countView.setAlpha(1.0f);
        if (onList)
            countView.setText(String.valueOf(amount));
    }

    /**
     * The helper is shared by the rows of one adapter; the holder keeps the last one it was given.
     */
    public void setListHelper(AddToMyListHelper listHelper) {
        this.listHelper = listHelper;
    }

    /**
     * Opens the list counter of the helper set last on this row's buttons.
     */
    public void openListHelper(ItemTypeV2 item) {
        listHelper.open(item, addToListBtn, countView, false, false);
    }
}
