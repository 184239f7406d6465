package nl.brabetor.app.dataModel.neww;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.GregorianCalendar;

import nl.brabetor.app.dataModel.DatePeriod;
import nl.brabetor.app.helper.Utility;

/**
 * An entry of the shopping list ("_type": "shop_list_item"). offerId is 0 for an item the user
 * typed in (no offer behind it); id is the entry's own id.
 */
public class TypeShopListItem extends ItemTypeV2 {
    @SerializedName("offer_id")
    public int offerId;
    @SerializedName("count")
    public int count;
    @SerializedName("is_completed")
    public boolean isCompleted;
    /** Validity of the offer behind the item; null for a typed-in item. */
    @SerializedName("valid_period")
    public DatePeriod validPeriod;

    /**
     * True once the offer's period has ended. An item without a (complete) period never expires.
     */
    public boolean isExpired() {
        if (validPeriod == null || validPeriod.getEnd() == null || validPeriod.getEnd().length() < 10) return false;
        return Utility.convertStringToDate(validPeriod.getEnd()).before(new GregorianCalendar());
    }

    /** A list entry for the offer, before the server has given it its own id. */
    public TypeShopListItem(TypeOffer offer) {
        type = "shop_list_item";
        name = offer.name;
        offerId = offer.id;
        validPeriod = offer.validPeriod;
    }

    protected TypeShopListItem(Parcel in) {
        super(in);
        offerId = in.readInt();
        count = in.readInt();
        isCompleted = in.readByte() != 0;
        validPeriod = in.readParcelable(DatePeriod.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(offerId);
        dest.writeInt(count);
        dest.writeByte((byte) (isCompleted ? 1 : 0));
        dest.writeParcelable(validPeriod, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TypeShopListItem> CREATOR = new Creator<TypeShopListItem>() {
        @Override
        public TypeShopListItem createFromParcel(Parcel in) {
            return new TypeShopListItem(in);
        }

        @Override
        public TypeShopListItem[] newArray(int size) {
            return new TypeShopListItem[size];
        }
    };
}
