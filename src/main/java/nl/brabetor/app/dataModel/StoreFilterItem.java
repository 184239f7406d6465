package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * A store that can filter a keyword's offers.
 */
public class StoreFilterItem {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
