/*
 * An offer item that nests a store, a flyer, two images and a validity period. Each of these is a
 * Parcelable with its own CREATOR, so one parcel holds the whole offer together with its store and
 * flyer.
 */
package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import nl.brabetor.app.dataModel.DatePeriod;
import nl.brabetor.app.dataModel.ModelImageMediaDto;

/**
 * An offer ("_type": "offer"). Prices are display strings; either may be empty. externalUrl and
 * flier tell where the offer can be opened.
 */
public class TypeOffer extends ItemTypeV2 {
    @SerializedName("image")
    public ModelImageMediaDto imageData;
    @SerializedName("image_original")
    public ModelImageMediaDto imageDataOriginal;
    @SerializedName("valid_period")
    public DatePeriod validPeriod;
    /**
     * Because the field type is the subclass itself, Gson reads it with the TypeStore fields
     * directly. The "_type" lookup is not used here, since subclasses do not carry the annotation.
     */
    @SerializedName("store")
    public TypeStore store;
    @SerializedName("offer_price")
    public String offerPrice;
    @SerializedName("normal_price")
    public String normalPrice;
    @SerializedName("external_url")
    public String externalUrl;
    /**
     * A nested TypeFlier, so parcelling the offer also parcels this flyer with its own period and
     * cover.
     */
    @SerializedName("flyer")
    public TypeFlier flier;

    /**
     * Base fields first, then the fields in declaration order, as writeToParcel writes them.
     */
    protected TypeOffer(Parcel in) {
        super(in);
        imageData = in.readParcelable(ModelImageMediaDto.class.getClassLoader());
        imageDataOriginal = in.readParcelable(ModelImageMediaDto.class.getClassLoader());
        validPeriod = in.readParcelable(DatePeriod.class.getClassLoader());
        // Each nested object is read with its own class loader to find its CREATOR. Any of these
        // fields can come back null.
        store = in.readParcelable(TypeStore.class.getClassLoader());
        offerPrice = in.readString();
        normalPrice = in.readString();
        externalUrl = in.readString();
        flier = in.readParcelable(TypeFlier.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(imageData, flags);
        dest.writeParcelable(imageDataOriginal, flags);
        dest.writeParcelable(validPeriod, flags);
        dest.writeParcelable(store, flags);
        // The prices sit between store and externalUrl in the parcel. Moving a write here without
        // moving the matching read in the constructor shifts every later field.
        dest.writeString(offerPrice);
        dest.writeString(normalPrice);
        dest.writeString(externalUrl);
        dest.writeParcelable(flier, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeOffer> CREATOR = new Creator<TypeOffer>() {
        @Override
        public TypeOffer createFromParcel(Parcel in) {
            return new TypeOffer(in);
        }

        @Override
        public TypeOffer[] newArray(int size) {
            return new TypeOffer[size];
        }
    };
}
