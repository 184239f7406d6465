/*
 * Adds no fields to ItemTypeV2, so its parcel is just the base type, id, name and slug. Gson
 * reaches this class through ItemTypeV2.TYPES, and the own CREATOR makes unparcelling return a
 * TypeCategory.
 */
package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

/**
 * A category ("_type": "category"); its slug is the base field.
 */
public class TypeCategory extends ItemTypeV2 {

    protected TypeCategory(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeCategory> CREATOR = new Creator<TypeCategory>() {
        @Override
        public TypeCategory createFromParcel(Parcel in) {
            return new TypeCategory(in);
        }

        @Override
        public TypeCategory[] newArray(int size) {
            return new TypeCategory[size];
        }
    };
}
