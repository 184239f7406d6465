/*
 * A flyer feed item that Gson fills from the store, period and cover keys, and that moves between
 * screens as a Parcelable. The parcel nests DatePeriod and ModelImageMediaDto through their own
 * CREATORs. Reading must take the base fields first, then the four extra fields, in the order
 * writeToParcel writes them.
 */
package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import nl.brabetor.app.dataModel.DatePeriod;
import nl.brabetor.app.dataModel.ModelImageMediaDto;

/**
 * A flyer as a feed item ("_type": "flyer"): its store, validity and cover image.
 */
public class TypeFlier extends ItemTypeV2 {
    @SerializedName("store_id")
    public int storeId;
    @SerializedName("store_name")
    public String storeName;
    @SerializedName("period")
    public DatePeriod period;
    @SerializedName("cover")
    public ModelImageMediaDto cover;

    /**
     * The snake-case getters return the public fields unchanged.
     */
    public int getStore_id() {
        return storeId;
    }

    public String getStore_name() {
        return storeName;
    }

    /**
     * Returns the inherited name field as it is.
     */
    public String getName() {
        return name;
    }

    public DatePeriod getPeriod() {
        return period;
    }

    /**
     * Base fields first, then storeId, storeName, period, cover, as writeToParcel writes them.
     */
    protected TypeFlier(Parcel in) {
        super(in);
        storeId = in.readInt();
        storeName = in.readString();
        // Each nested value is read with its own class's loader. A null that writeParcelable wrote
        // comes back as null, so period and cover may be null.
        period = in.readParcelable(DatePeriod.class.getClassLoader());
        cover = in.readParcelable(ModelImageMediaDto.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before it reads
        // storeId.
        super.writeToParcel(dest, flags);
        dest.writeInt(storeId);
        dest.writeString(storeName);
        dest.writeParcelable(period, flags);
        dest.writeParcelable(cover, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeFlier> CREATOR = new Creator<TypeFlier>() {
        @Override
        public TypeFlier createFromParcel(Parcel in) {
            return new TypeFlier(in);
        }

        @Override
        public TypeFlier[] newArray(int size) {
            return new TypeFlier[size];
        }
    };
}
