package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

/**
 * The number of items behind a listing path.
 */
public class CountObject {
    @SerializedName("total")
    public int total;
}
