/*
 * A store item that Gson fills from "logo_tn" and "website", or that code builds from an id and a
 * name. It parcels as the base fields followed by the logo and the website.
 */
package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import nl.brabetor.app.dataModel.ModelImageMediaDto;

/**
 * A store ("_type": "store") with its logo.
 */
public class TypeStore extends ItemTypeV2 {
    @SerializedName("logo_tn")
    public ModelImageMediaDto logoTn;
    /** The store's website; null when it has none. */
    @SerializedName("website")
    public String website;

    /**
     * Used where only a store's id and name are known. The logo, website, type and slug stay null.
     */
    public TypeStore(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ModelImageMediaDto getLogo_tn() {
        return logoTn;
    }

    /**
     * Reads the logo and then the website after the base fields, in the order writeToParcel writes
     * them.
     */
    protected TypeStore(Parcel in) {
        super(in);
        logoTn = in.readParcelable(ModelImageMediaDto.class.getClassLoader());
        website = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(logoTn, flags);
        dest.writeString(website);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeStore> CREATOR = new Creator<TypeStore>() {
        @Override
        public TypeStore createFromParcel(Parcel in) {
            return new TypeStore(in);
        }

        @Override
        public TypeStore[] newArray(int size) {
            return new TypeStore[size];
        }
    };
}
