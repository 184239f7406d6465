package nl.brabetor.app.views;

import android.graphics.Color;

/**
 * Colours of a row's shopping-list count once the offer is on the list: white on the app's blue.
 */
public class ShopCountViewHelper {
    public static int textAnimatedColor = Color.WHITE;
    public static int bgAnimatedColor = Color.rgb(55, 91, 241);
}
