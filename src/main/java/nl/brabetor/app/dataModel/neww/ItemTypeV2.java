package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;

import nl.brabetor.app.dataModel.neww.story.TypeStory;

/**
 * Base of every item a feed can hold. Feeds mix offers, flyers, stores, keywords, categories and
 * stories in one list, so Gson reads an ItemTypeV2 through {@link Adapter}, which picks the subclass
 * from the JSON "_type" value. An unknown or missing "_type" gives a plain ItemTypeV2.
 */
@JsonAdapter(ItemTypeV2.Adapter.class)
public class ItemTypeV2 implements Parcelable {

    /** "_type" value → class. The subclasses do not carry the annotation, so they read normally. */
    static final HashMap<String, Class<? extends ItemTypeV2>> TYPES = new HashMap<>();

    static {
        TYPES.put("offer", TypeOffer.class);
        TYPES.put("flyer", TypeFlier.class);
        TYPES.put("store", TypeStore.class);
        TYPES.put("product_keyword", TypeKeyword.class);
        TYPES.put("category", TypeCategory.class);
        TYPES.put("story", TypeStory.class);
        TYPES.put("shop_list_item", TypeShopListItem.class);
    }

    @SerializedName("_type")
    public String type;
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("slug")
    public String slug;

    public ItemTypeV2() {
    }

    /**
     * A plain text item, shown as is by a FeedItemView.TEXT row.
     */
    public ItemTypeV2(String text) {
        this.name = text;
    }

    public int getId() {
        return id;
    }

    /**
     * Reads in the order writeToParcel writes: type, id, name, slug. Subclasses read their own
     * fields after calling this.
     */
    protected ItemTypeV2(Parcel in) {
        type = in.readString();
        id = in.readInt();
        name = in.readString();
        slug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(slug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemTypeV2> CREATOR = new Creator<ItemTypeV2>() {
        @Override
        public ItemTypeV2 createFromParcel(Parcel in) {
            return new ItemTypeV2(in);
        }

        @Override
        public ItemTypeV2[] newArray(int size) {
            return new ItemTypeV2[size];
        }
    };

    /**
     * Reads by "_type"; writes the fields of the object's own class.
     */
    public static class Adapter implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != ItemTypeV2.class) return null;
            TypeAdapter<ItemTypeV2> base = gson.getDelegateAdapter(this, TypeToken.get(ItemTypeV2.class));
            TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<ItemTypeV2>() {
                @Override
                public void write(JsonWriter out, ItemTypeV2 value) throws IOException {
                    adapterFor(value.getClass()).write(out, value);
                }

                @Override
                public ItemTypeV2 read(JsonReader in) throws IOException {
                    JsonObject json = tree.read(in).getAsJsonObject();
                    JsonElement type = json.get("_type");
                    Class<? extends ItemTypeV2> cls = type == null || type.isJsonNull() ? null : TYPES.get(type.getAsString());
                    return adapterFor(cls == null ? ItemTypeV2.class : cls).fromJsonTree(json);
                }

                @SuppressWarnings("unchecked")
                private TypeAdapter<ItemTypeV2> adapterFor(Class<? extends ItemTypeV2> cls) {
                    return cls == ItemTypeV2.class ? base : (TypeAdapter<ItemTypeV2>) gson.getAdapter(cls);
                }
            }.nullSafe();
        }
    }
}
