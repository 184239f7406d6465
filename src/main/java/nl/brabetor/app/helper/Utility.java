package nl.brabetor.app.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Pair;

import org.joda.time.format.ISODateTimeFormat;

import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    private static final Pattern TOKEN = Pattern.compile("%[A-Za-z_]+%");

    /** Null-safe. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Fills a translation's %name% tokens. A Pair("amount", "3") replaces %amount%; any other
     * argument replaces the first token still in the text, so "%store% folder" with "Spar" gives
     * "Spar folder". A null template gives "".
     */
    public static String format(String template, Object... args) {
        if (template == null) return "";
        String text = template;
        for (Object arg : args) {
            if (arg instanceof Pair) {
                Pair<?, ?> pair = (Pair<?, ?>) arg;
                text = text.replace("%" + pair.first + "%", String.valueOf(pair.second));
            } else {
                Matcher matcher = TOKEN.matcher(text);
                if (matcher.find()) {
                    text = text.substring(0, matcher.start()) + arg + text.substring(matcher.end());
                }
            }
        }
        return text;
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Opens the system share sheet with the plain text. */
    public static void shareString(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null));
    }

    /**
     * Parses "yyyy-MM-dd", optionally followed by a time ("T" or a space) and an offset. The
     * calendar carries the string's offset, or the device zone when the string has none.
     */
    public static GregorianCalendar convertStringToDate(String date) {
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed()
                .parseDateTime(date.trim().replaceFirst(" ", "T"))
                .toGregorianCalendar();
    }
}
