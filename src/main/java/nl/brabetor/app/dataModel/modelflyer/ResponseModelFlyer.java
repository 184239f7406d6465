/*
 * Describes one flyer as parsed by Gson: its store, period, name, pages, share URL, tracking pixel
 * list and a list of stores. It is Parcelable, with the constructor reading fields in exactly the
 * order writeToParcel writes them. Each page is parcelled through PagesItem and each store through
 * TypeStoreSimple. getStore gives one store to show, building it from the flat store fields when
 * the list holds none.
 */
package nl.brabetor.app.dataModel.modelflyer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.brabetor.app.dataModel.DatePeriod;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.helper.Utility;

public class ResponseModelFlyer implements Parcelable {
    @SerializedName("store_id")
    private int storeId;

    @SerializedName("_type")
    public String type;

    @SerializedName("period")
    private DatePeriod period;
    @SerializedName("pages")
    private List<PagesItem> pages;
    @SerializedName("name")
    private String name;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("id")
    private int id;
    @SerializedName("share_url")
    public String shareUrl;
    @SerializedName("tracking_pixels")
    private List<String> trackingPixels;
    @SerializedName("stores")
    public List<TypeStoreSimple> stores;

    /**
     * Reads in the same order as writeToParcel: type first, then storeId, period, name, stores,
     * storeName, id, share url, tracking pixels, pages.
     */
    protected ResponseModelFlyer(Parcel in) {
        type = in.readString();
        storeId = in.readInt();
        period = in.readParcelable(DatePeriod.class.getClassLoader());
        name = in.readString();
        // createTypedArrayList pairs with writeTypedList below; a list written as null comes back
        // as null, not as an empty list.
        stores = in.createTypedArrayList(TypeStoreSimple.CREATOR);
        storeName = in.readString();
        id = in.readInt();
        shareUrl = in.readString();
        trackingPixels = in.createStringArrayList();
        pages = in.createTypedArrayList(PagesItem.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added or moved here must be added or moved at the same place in the Parcel
        // constructor.
        dest.writeString(type);
        dest.writeInt(storeId);
        dest.writeParcelable(period, flags);
        dest.writeString(name);
        // writeTypedList stores no class names, so each element is rebuilt with
        // TypeStoreSimple.CREATOR and must be a plain TypeStoreSimple to read back correctly.
        dest.writeTypedList(stores);
        dest.writeString(storeName);
        dest.writeInt(id);
        dest.writeString(shareUrl);
        dest.writeStringList(trackingPixels);
        // Each page is written by PagesItem.writeToParcel, hotspots included as JSON.
        dest.writeTypedList(pages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseModelFlyer> CREATOR = new Creator<ResponseModelFlyer>() {
        @Override
        public ResponseModelFlyer createFromParcel(Parcel in) {
            return new ResponseModelFlyer(in);
        }

        @Override
        public ResponseModelFlyer[] newArray(int size) {
            return new ResponseModelFlyer[size];
        }
    };

    /**
     * When Utility.isEmpty does not report stores as empty, the first entry is returned. Otherwise
     * a new store is made on each call from the flat fields with no logo. For example, storeId 7
     * and storeName "A" give new TypeStoreSimple(7, "A", null).
     */
    public TypeStoreSimple getStore() {
        return !Utility.isEmpty(stores) ? stores.get(0) : new TypeStoreSimple(storeId, storeName, null);
    }

    public int getStoreId() {
        return storeId;
    }

    public DatePeriod getPeriod() {
        return period;
    }

    public List<PagesItem> getPages() {
        return pages;
    }

    public String getName() {
        return name;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getId() {
        return id;
    }

    public List<String> getTrackingPixels() {
        return trackingPixels;
    }
}
