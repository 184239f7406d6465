/*
 * Holds one page of a flyer as parsed by Gson from the JSON keys on its fields, with four Page
 * images (normal and large, each also as WebP) and its hotspot data. It is Parcelable so it can
 * travel inside ResponseModelFlyer's page list. The Parcel constructor and writeToParcel must keep
 * the same field order, and the hotspots cross the Parcel as JSON text rather than as a
 * Parcelable.
 */
package nl.brabetor.app.dataModel.modelflyer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PagesItem implements Parcelable {

    /**
     * ResponseModelFlyer passes this CREATOR to createTypedArrayList to rebuild its page list.
     */
    public static final Creator<PagesItem> CREATOR = new Creator<PagesItem>() {
        @Override
        public PagesItem createFromParcel(Parcel in) {
            return new PagesItem(in);
        }

        @Override
        public PagesItem[] newArray(int size) {
            return new PagesItem[size];
        }
    };
    @SerializedName("store_id")
    private int storeId;
    @SerializedName("id")
    private int id;
    @SerializedName("page")
    private Page page;
    @SerializedName("page_webp")
    private Page page_webp;
    @SerializedName("flyer_id")
    private int flyerId;
    @SerializedName("page_lrg")
    private Page pageLrg;
    @SerializedName("page_lrg_webp")
    private Page pageLrg_webp;

    @SerializedName("hotspots")
    private HotspotsData hotspots;

    /**
     * Reads each field at the position writeToParcel wrote it, so a change to the order in one
     * method must be made in the other or later fields will be read from the wrong place.
     */
    protected PagesItem(Parcel in) {
        storeId = in.readInt();
        id = in.readInt();
        page = in.readParcelable(Page.class.getClassLoader());
        page_webp = in.readParcelable(Page.class.getClassLoader());
        flyerId = in.readInt();
        pageLrg = in.readParcelable(Page.class.getClassLoader());
        pageLrg_webp = in.readParcelable(Page.class.getClassLoader());
        // A null hotspots field was written as the JSON text "null", which Gson parses back to
        // null here.
        hotspots = new Gson().fromJson(in.readString(), HotspotsData.class);
    }

    public Page getPageLrg_webp() {
        return pageLrg_webp;
    }

    public Page getPage_webp() {
        return page_webp;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getId() {
        return id;
    }

    public Page getPage() {
        return page;
    }

    public int getFlyerId() {
        return flyerId;
    }

    public Page getPageLrg() {
        return pageLrg;
    }

    public HotspotsData getHotspots() {
        return hotspots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: storeId, id, page, page_webp, flyerId, pageLrg, pageLrg_webp, then hotspots as
        // JSON.
        dest.writeInt(storeId);
        dest.writeInt(id);
        dest.writeParcelable(page, flags);
        dest.writeParcelable(page_webp, flags);
        dest.writeInt(flyerId);
        dest.writeParcelable(pageLrg, flags);
        dest.writeParcelable(pageLrg_webp, flags);
        // The hotspots go as their JSON text.
        dest.writeString(new Gson().toJson(hotspots));
    }
}
