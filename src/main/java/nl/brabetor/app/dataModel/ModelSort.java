package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * A sort option: the alias sent with requests and the name shown.
 */
public class ModelSort {
    @SerializedName("alias")
    private String alias;
    @SerializedName("name")
    private String name;

    public ModelSort(String alias, String name) {
        this.alias = alias;
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }
}
