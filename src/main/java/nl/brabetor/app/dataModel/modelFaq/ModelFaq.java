package nl.brabetor.app.dataModel.modelFaq;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The FAQ content: its questions with their answers, in order.
 */
public class ModelFaq {
    @SerializedName("items")
    public List<Item> items;

    public static class Item {
        @SerializedName("question")
        public String question;
        @SerializedName("answer")
        public String answer;
    }
}
