package nl.brabetor.app.manager.imageLoad;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image loading through Picasso, scaled down to a target width in px (height keeps the ratio).
 */
public class ImageData {
    public static final int ICON_SIZE = 128;
    public static final int THUMB_SIZE = 360;
    public static final int SIZE_720 = 720;

    public static void picassoLoadImage(String url, ImageView target, int width, Callback callback) {
        picassoLoadImage(url, target, width, true, callback);
    }

    /**
     * An empty url clears the view (Picasso cancels for a null path). fade=false shows the image
     * at once instead of fading it in.
     */
    public static void picassoLoadImage(String url, ImageView target, int width, boolean fade, Callback callback) {
        RequestCreator request = Picasso.get().load(url == null || url.isEmpty() ? null : url)
                .resize(width, 0).onlyScaleDown();
        if (!fade) request.noFade();
        request.into(target, callback);
    }
}
