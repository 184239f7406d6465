package nl.brabetor.app.helper;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class DecimalSeparatorHelper {

    /**
     * The decimal separator of the country named by the prefix ("ZA-" = South Africa, ",").
     * Callers split prices with it, so it is returned quoted as a regex: a "." matches only a dot.
     */
    public static String getSeparator(String countryPrefix) {
        Locale locale = Locale.forLanguageTag("en-" + countryPrefix.replace("-", ""));
        return Pattern.quote(String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator()));
    }
}
