package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

/**
 * Placeholder item of an empty "favorite_stores" row; built in the app, never sent by the server.
 */
public class TypeFakeEmptyFav extends ItemTypeV2 {

    public TypeFakeEmptyFav() {
    }

    protected TypeFakeEmptyFav(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeFakeEmptyFav> CREATOR = new Creator<TypeFakeEmptyFav>() {
        @Override
        public TypeFakeEmptyFav createFromParcel(Parcel in) {
            return new TypeFakeEmptyFav(in);
        }

        @Override
        public TypeFakeEmptyFav[] newArray(int size) {
            return new TypeFakeEmptyFav[size];
        }
    };
}
