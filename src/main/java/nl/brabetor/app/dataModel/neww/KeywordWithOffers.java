package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

/**
 * A followed keyword with its first offers (null when it has none).
 */
public class KeywordWithOffers extends TypeKeyword {
    @SerializedName("offers")
    public FeedObject offers;

    public KeywordWithOffers(int id) {
        super(id);
    }
}
