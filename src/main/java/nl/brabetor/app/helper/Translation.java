package nl.brabetor.app.helper;

import nl.brabetor.app.application.App;

public class Translation {

    /** The offer count of a row, e.g. "12 Offers". */
    public static CharSequence offersCountText(int count) {
        return count + " " + App.translations().OFFERS;
    }
}
