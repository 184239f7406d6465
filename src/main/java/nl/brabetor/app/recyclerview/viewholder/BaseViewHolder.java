package nl.brabetor.app.recyclerview.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelImageMediaDto;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.dataModel.neww.story.TypeStory;

/**
 * The generic card of any feed item. It fills whichever of the shared views its layout has:
 * name, date, price, cover_image and the store heart like_btn. Layouts leave out what they do
 * not show.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView dateView;
    public final TextView priceView;
    public final ImageView imageView;
    public final ImageView likeView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        dateView = itemView.findViewById(R.id.date);
        priceView = itemView.findViewById(R.id.prod_price);
        imageView = itemView.findViewById(R.id.cover_image);
        likeView = itemView.findViewById(R.id.like_btn);
    }

    public void bind(ItemTypeV2 item) {
        String text = item.name;
        String date = null;
        String price = null;
        String image = null;
        if (item instanceof TypeFlier) {
            TypeFlier flier = (TypeFlier) item;
            date = flier.getPeriod() != null ? flier.getPeriod().getDateDisplay(true) : null;
            image = url(flier.cover);
        } else if (item instanceof TypeOffer) {
            TypeOffer offer = (TypeOffer) item;
            date = offer.validPeriod != null ? offer.validPeriod.getDateDisplay(true) : null;
            // The offer price wins, as on the top-ten tiles.
            price = TextUtils.isEmpty(offer.offerPrice) ? offer.normalPrice : offer.offerPrice;
            image = url(offer.imageData);
        } else if (item instanceof TypeStore) {
            image = url(((TypeStore) item).logoTn);
        } else if (item instanceof TypeStoreSimple) {
            image = url(((TypeStoreSimple) item).logoTn);
        } else if (item instanceof TypeStory) {
            text = ((TypeStory) item).title;
            image = ((TypeStory) item).tileUrl;
        } else if (item instanceof TypeFakeEmptyFav) {
            // The placeholder of an empty favourite-stores card invites the user to add some.
            text = App.translations().CREATING_FAVORITES;
        }
        setText(nameView, text);
        setText(dateView, date);
        setText(priceView, price);
        if (imageView != null)
            loadThumbImage(image, imageView);
        if (likeView != null) {
            // Flyer cards show the heart of their store.
            int storeId = item instanceof TypeFlier ? ((TypeFlier) item).getStore_id() : item.id;
            likeView.setImageResource(RealmRuntime.getFavoriteStoreIds().contains(storeId) ? R.drawable.ic_heart_fill : R.drawable.ic_heart_stroke_gray);
        }
    }

    /**
     * Whether the row no longer matches the stored data after the user came back from the item it
     * opened. The generic card always refreshes; subclasses that record what they showed decide
     * more precisely.
     */
    public boolean needsInvalidate() {
        return true;
    }

    /**
     * Stops a pending image load, so a slow answer cannot land in the recycled view.
     */
    public void onViewRecycled() {
        if (imageView != null)
            Picasso.get().cancelRequest(imageView);
    }

    public static void loadCoverImage(TypeFlier flier, ImageView target) {
        loadThumbImage(url(flier.cover), target);
    }

    /**
     * Loads the image scaled into the view. An empty or null url clears the view.
     */
    public static void loadThumbImage(String url, ImageView target) {
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url).fit().centerInside().into(target);
    }

    private static String url(ModelImageMediaDto image) {
        return image != null ? image.getUrl() : null;
    }

    private static void setText(TextView view, String text) {
        if (view != null)
            view.setText(text);
    }
}
