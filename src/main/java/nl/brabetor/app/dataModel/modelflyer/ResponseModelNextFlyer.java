package nl.brabetor.app.dataModel.modelflyer;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to "next flyer": the next unseen flyer's id (-1 for none), and whether every flyer
 * has now been seen, which tells the client to clear its seen ids.
 */
public class ResponseModelNextFlyer {
    @SerializedName("all_flyers_seen")
    public boolean allFlyersSeen;
    @SerializedName("next_flyer_id")
    public int nextFlyerId;
}
