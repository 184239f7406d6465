/*
 * Binds an offer into a list row: title, cover and store-logo thumbnails, validity period, a price
 * whose part after the decimal separator is drawn smaller and raised, a struck-through normal
 * price, and either the add button or the amount already on the shopping list. bind records the
 * offer, whether it was opened and its list amount. needsInvalidate later compares those against
 * RealmRuntime to report whether the row is out of date.
 */
package nl.brabetor.app.recyclerview.viewholder;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.helper.DecimalSeparatorHelper;

public class TopTenOfferItemViewHolder extends BaseAddOfferViewHolder {

    /**
     * Shared by every instance, with each bind attaching these same span objects to a new builder;
     * 0.65 draws the fraction at 65% of the text size.
     */
    private static RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(.65f);
    private static SuperscriptSpan superscriptSpan = new SuperscriptSpan();

    public ImageView storeLogoView;
    private TextView priceTextView;
    private TextView oldPriceTextView;
    private TextView periodView;
    private ImageView coverImageView;
    private TextView titleView;

    /**
     * Snapshot taken in bind for needsInvalidate; stays null until a TypeOffer has been bound.
     */
    private TypeOffer lastBoundItem;
    private boolean lastOpenedState;
    private int lastAddedAmountState;


    public TopTenOfferItemViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.name);
        coverImageView = itemView.findViewById(R.id.cover_image);
        priceTextView = itemView.findViewById(R.id.prod_price);
        periodView = itemView.findViewById(R.id.act_date);
        oldPriceTextView = itemView.findViewById(R.id.prod_old_price);
        storeLogoView = itemView.findViewById(R.id.store_logo);
        addToListBtn = itemView.findViewById(R.id.add_list);
        countView = itemView.findViewById(R.id.count_view);
    }

    @Override
    public void bind(ItemTypeV2 item) {
        // Any other item type returns early and leaves the row showing whatever it held before.
        if (!(item instanceof TypeOffer)) {
            return;
        }
        TypeOffer offer = (TypeOffer) item;
        lastBoundItem = offer;

        titleView.setText(offer.name);

        if (offer.imageData != null) {
            loadThumbImage(offer.imageData.getUrl(), coverImageView);
        }

        String periodText = "";
        if (offer.validPeriod != null) {
            periodText = offer.validPeriod.getDateDisplay(true);
        }

        // A missing or empty period clears the text, so an earlier offer's date is not left
        // behind.
        if (!TextUtils.isEmpty(periodText)) {
            periodView.setText(periodText);
        } else {
            periodView.setText(null);
        }

        if (offer.store != null && offer.store.getLogo_tn() != null) {
            loadThumbImage(offer.store.getLogo_tn().getUrl(), storeLogoView);
        }

        // The offer price wins when set; otherwise the normal price becomes the main price.
        String priceString = TextUtils.isEmpty(offer.offerPrice)? offer.normalPrice : offer.offerPrice;
        if (!TextUtils.isEmpty(priceString)) {
            String [] split = priceString.split(DecimalSeparatorHelper.getSeparator("ZA-"));

            // Only a price with exactly one separator is styled. With a comma separator, "1,99"
            // splits to ["1","99"], sepIndex is 2 and both spans cover "99" (2 to 4). The +1
            // assumes a one-character separator.
            if (split.length == 2 ) {
                int sepIndex = split[0].length() + 1;
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(priceString);
                spannableBuilder.setSpan(relativeSizeSpan, sepIndex, priceString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(superscriptSpan, sepIndex, priceString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceTextView.setText(spannableBuilder);
            } else {
                priceTextView.setText(priceString);
            }

            // The normal price is shown struck through only when an offer price and a normal price
            // are both present.
            if (!TextUtils.isEmpty(offer.offerPrice) && !TextUtils.isEmpty(offer.normalPrice)) {
                oldPriceTextView.setText(offer.normalPrice);
                oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldPriceTextView.setText("");
            }
        } else {
            priceTextView.setText("");
            oldPriceTextView.setText("");
        }

        int total = getListCount(offer.id);
        lastAddedAmountState = total;
        // A positive count replaces the add button with the count at full opacity; zero or a
        // missing entry shows only the button.
        if (total > 0) {
            addToListBtn.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            countView.setAlpha(1.0f);
            countView.setText(String.valueOf(total));
        } else {
            addToListBtn.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        }

        // Opened offers get a half-transparent cover.
        if (RealmRuntime.getOpenedOffers().contains(offer.getId())) {
            lastOpenedState = true;
            coverImageView.setAlpha(0.5f);
        } else {
            lastOpenedState = false;
            coverImageView.setAlpha(1.0f);
        }
    }

    @Override
    public boolean needsInvalidate() {
        if (lastBoundItem == null) {
            return super.needsInvalidate();
        }

        // Only a change from unopened to opened counts; an offer leaving the opened set does not
        // trigger this.
        if (!lastOpenedState && RealmRuntime.getOpenedOffers().contains(lastBoundItem.getId())) return true; // needs to make image transparent

        // A missing entry counts as 0, as in getListCount: bound with 2 and now 3 returns true,
        // bound with 0 and still absent returns false.
        Integer savedListInt = RealmRuntime.getShoppingItems().get(lastBoundItem.getId());
        int savedList = savedListInt == null? 0 : savedListInt;
        return savedList != lastAddedAmountState; // needs to update counter
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        storeLogoView.setAlpha(1.0f);
    }

    /**
     * Returns 0 when the shopping items map has no entry for the id.
     */
    private int getListCount(int id) {
        Integer totalAmount = RealmRuntime.getShoppingItems().get(id);
        return totalAmount != null ? totalAmount : 0;
    }
}
