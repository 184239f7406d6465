package nl.brabetor.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.fragment.dialog.ItemsListDialogFragment;
import nl.brabetor.app.helper.AddToMyListHelper;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;
import nl.brabetor.app.views.PriceTextView;

/**
 * The offer sheet: the offer (image, name, price, store with its heart, validity, add to the
 * shopping list, view in flyer) above its related offers.
 * Arguments: "offerId", optional "flierId" (opened from that flyer's viewer) and "dialog_style"
 * (a sheet theme, e.g. without the enter animation).
 * <p>
 * The dismiss listeners get a result with "offerId" only after "view in flyer" from the flyer
 * viewer, which then turns to the page holding the offer; a plain dismiss hands none. Besides,
 * one app-wide BottomSheetDismissListener is told whenever any offer sheet is dismissed, so the
 * screen below can track its page view again.
 */
public class OfferFragment extends ItemsListDialogFragment {

    public interface BottomSheetDismissListener {
        void onDismiss();
    }

    private static BottomSheetDismissListener dismissListener;
    private static BottomSheetDismissListener previousDismissListener;
    private static boolean isOfferOpen;

    private TypeOffer offer;

    public static OfferFragment newInstance(int offerId) {
        Bundle args = new Bundle();
        args.putInt("offerId", offerId);
        return newInstance(args);
    }

    public static OfferFragment newInstance(Bundle args) {
        OfferFragment fragment = new OfferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void setDismissListener(@Nullable BottomSheetDismissListener listener) {
        dismissListener = listener;
    }

    /** Saves the current listener, for getPreviousDismissListener. */
    public static void setPreviousDismissListener() {
        previousDismissListener = dismissListener;
    }

    public static BottomSheetDismissListener getPreviousDismissListener() {
        return previousDismissListener;
    }

    /** True from the creation of an offer sheet until it is dismissed. */
    public static boolean getIsOfferOpen() {
        return isOfferOpen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOfferOpen = true;
        int style = requireArguments().getInt("dialog_style", 0);
        if (style != 0)
            setStyle(STYLE_NORMAL, style);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int offerId = requireArguments().getInt("offerId");
        RealmRuntime.onOfferOpened(offerId);
        ClickStreamHelper.registerPageView(ClickStreamPage.OFFER, ClickStreamSourceManager.getCurrentClickStreamSource(), offerId);
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.OFFER, offerId);
        RequestManager.getOfferById(getActivity(), offerId, wrap(new SimpleNetCallback<TypeOffer>() {
            @Override
            public void onSuccess(TypeOffer result, int code) {
                offer = result;
                addDecoration(R.layout.offer_header, 0);
            }
        }));
        setBaseUrl("offers/" + offerId + "/related-offers");
        invalidate();
    }

    @Override
    protected boolean shouldShowDecorationsWhenEmpty() {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder createDecorationViewHolder(View view, int layoutRes) {
        if (layoutRes != R.layout.offer_header)
            return super.createDecorationViewHolder(view, layoutRes);
        if (offer.imageData != null)
            Picasso.get().load(offer.imageData.getUrl()).into((ImageView) view.findViewById(R.id.cover_image));
        ((TextView) view.findViewById(R.id.name)).setText(offer.name);
        ((PriceTextView) view.findViewById(R.id.prod_price)).initValues(offer.offerPrice);
        ((TextView) view.findViewById(R.id.prod_old_price)).setText(offer.normalPrice);
        ((TextView) view.findViewById(R.id.act_date)).setText(offer.validPeriod != null ? offer.validPeriod.getDateDisplay(false) : "");
        ((TextView) view.findViewById(R.id.related_title)).setText(App.translations().RELATED_OFFERS);
        View storeRow = view.findViewById(R.id.store_row);
        if (offer.store != null) {
            ((TextView) view.findViewById(R.id.store_name)).setText(offer.store.name);
            if (offer.store.getLogo_tn() != null)
                Picasso.get().load(offer.store.getLogo_tn().getUrl()).into((ImageView) view.findViewById(R.id.store_logo));
            view.findViewById(R.id.like_btn).setOnClickListener(v -> changeFavoriteState(offer.store));
        } else {
            storeRow.setVisibility(View.GONE);
        }
        // The add button while the offer is not on the list, its count once it is; a tap on either adds one.
        View add = view.findViewById(R.id.add_list);
        TextView count = view.findViewById(R.id.count_view);
        Integer amount = RealmRuntime.getShoppingItems().get(offer.id);
        add.setVisibility(amount == null ? View.VISIBLE : View.GONE);
        count.setVisibility(amount == null ? View.GONE : View.VISIBLE);
        count.setText(String.valueOf(amount));
        AddToMyListHelper listHelper = new AddToMyListHelper(getActivity(), false);
        View.OnClickListener addOne = v -> {
            if (!AppUtils.checkMyListLimit(offer))
                listHelper.open(offer, add, count, false, false);
        };
        add.setOnClickListener(addOne);
        count.setOnClickListener(addOne);
        TextView viewInFlyer = view.findViewById(R.id.view_in_flyer);
        viewInFlyer.setText(App.translations().VIEW_IN_FLYER);
        viewInFlyer.setVisibility(offer.flier != null ? View.VISIBLE : View.GONE);
        viewInFlyer.setOnClickListener(v -> viewInFlyer());
        return new EmptyViewHolder(view);
    }

    /** The heart shows whether the offer's store is a favourite. */
    @Override
    protected void bindDecorationViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ImageView heart = holder.itemView.findViewById(R.id.like_btn);
        if (heart != null && offer.store != null)
            heart.setImageResource(RealmRuntime.getFavoriteStoreIds().contains(offer.store.id) ? R.drawable.ic_heart_fill : R.drawable.ic_heart_stroke_gray);
    }

    /**
     * From the flyer viewer the sheet hands the offer id back, and the viewer turns to its page;
     * elsewhere the offer's flyer is opened.
     */
    private void viewInFlyer() {
        ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.VIEW_IN_FLYER.getStringValue());
        if (requireArguments().getInt("flierId", 0) != 0) {
            Bundle result = new Bundle();
            result.putInt("offerId", offer.id);
            setResult(result);
        } else {
            AppUtils.openFlier(requireActivity(), offer.flier);
        }
        dismissAllowingStateLoss();
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        invalidateDecorationItem(R.layout.offer_header);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        isOfferOpen = false;
        if (dismissListener != null)
            dismissListener.onDismiss();
        super.onDismiss(dialog);
    }
}
