/*
 * Holds one image URL, which Gson reads from the "url" key, and carries it between screens as a
 * Parcelable. The parcel holds only that string, so the Parcel constructor must read exactly what
 * writeToParcel writes. Page subclasses it and parcels the same way.
 */
package nl.brabetor.app.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image (logo, offer picture, flyer cover) by its URL.
 */
public class ModelImageMediaDto implements Parcelable {
    @SerializedName("url")
    private String url;

    /**
     * Reads back the single string that writeToParcel wrote; a null URL comes back as null.
     */
    protected ModelImageMediaDto(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelImageMediaDto> CREATOR = new Creator<ModelImageMediaDto>() {
        @Override
        public ModelImageMediaDto createFromParcel(Parcel in) {
            return new ModelImageMediaDto(in);
        }

        @Override
        public ModelImageMediaDto[] newArray(int size) {
            return new ModelImageMediaDto[size];
        }
    };
}
