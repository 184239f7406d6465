package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The stores having offers for a keyword; null when the answer has none.
 */
public class StoreFiltersResponseModel {
    @SerializedName("stores")
    private ArrayList<StoreFilterItem> storeFilterItems;

    public ArrayList<StoreFilterItem> getStoreFilterItems() {
        return storeFilterItems;
    }
}
