package nl.brabetor.app.webservice.translationService.model;

import com.google.gson.annotations.SerializedName;

/**
 * The translations answer: the texts under "map".
 */
public class TranslationResponseModel {
    @SerializedName("map")
    private Map map;

    public Map getMap() {
        return map;
    }

    /**
     * The built-in English texts, used until translations are loaded.
     */
    public static TranslationResponseModel defaultInstance() {
        TranslationResponseModel model = new TranslationResponseModel();
        model.map = new Map();
        return model;
    }
}
