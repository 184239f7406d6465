/*
 * A keyword adds no fields, so it parcels as the four base fields only, and its CREATOR returns a
 * TypeKeyword.
 */
package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

/**
 * A product keyword ("topic", "_type": "product_keyword"): id and name only.
 */
public class TypeKeyword extends ItemTypeV2 {

    /**
     * Builds a keyword known only by its id. Type, name and slug stay null, so a parcel of it
     * carries null strings.
     */
    public TypeKeyword(int id) {
        this.id = id;
    }

    protected TypeKeyword(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeKeyword> CREATOR = new Creator<TypeKeyword>() {
        @Override
        public TypeKeyword createFromParcel(Parcel in) {
            return new TypeKeyword(in);
        }

        @Override
        public TypeKeyword[] newArray(int size) {
            return new TypeKeyword[size];
        }
    };
}
