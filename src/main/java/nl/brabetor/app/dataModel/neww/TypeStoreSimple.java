/*
 * A store reduced to the id and name it inherits from ItemTypeV2, plus a thumbnail logo and a logo
 * URL. It is Parcelable by letting the superclass read and write its own fields first, then adding
 * the logo and the URL after them.
 */
package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nl.brabetor.app.dataModel.ModelImageMediaDto;

public class TypeStoreSimple extends ItemTypeV2 implements Parcelable {
    @SerializedName("logo_tn")
    public ModelImageMediaDto logoTn;
    @SerializedName("logo_url")
    public String logoUrl;

    /**
     * logoUrl is left null by both constructors here.
     */
    public TypeStoreSimple(int id, String name, ModelImageMediaDto logoTn) {
        this.id = id;
        this.name = name;
        this.logoTn = logoTn;
    }

    /**
     * Takes only id, name and logoTn from the full store.
     */
    public TypeStoreSimple(TypeStore store) {
        this.id = store.id;
        this.name = store.name;
        this.logoTn = store.logoTn;
    }

    protected TypeStoreSimple(Parcel in) {
        // Must come first because writeToParcel also calls the superclass before writing logoTn
        // and logoUrl.
        super(in);
        logoTn = in.readParcelable(ModelImageMediaDto.class.getClassLoader());
        logoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(logoTn, flags);
        dest.writeString(logoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeStoreSimple> CREATOR = new Creator<TypeStoreSimple>() {
        @Override
        public TypeStoreSimple createFromParcel(Parcel in) {
            return new TypeStoreSimple(in);
        }

        @Override
        public TypeStoreSimple[] newArray(int size) {
            return new TypeStoreSimple[size];
        }
    };
}
