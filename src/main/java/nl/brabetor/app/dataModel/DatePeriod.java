/*
 * Parcelable start–end validity period that renders itself as a localized label. getDateDisplay
 * first asks getShortDateText for a relative phrase, built by getTextByDuration from translated
 * templates: hours or days until start, hours or days left, or expired. When that phrase comes
 * back empty it falls back to an absolute from–to range in short or long form. Templates come from
 * the App translation model with their count placeholder turned into a format specifier. Month
 * names use one lazily created shared locale.
 */
package nl.brabetor.app.dataModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.DateEnum;
import nl.brabetor.app.helper.Utility;

public class DatePeriod implements Parcelable{
    /**
     * Travels only through the parcel; no formatting method reads it.
     */
    private String _type;
    private String start;
    private String end;
    /**
     * Created on first use and shared by every instance; falls back to Locale.US if building it
     * throws.
     */
    private static Locale locale;

    public static Locale locale(){
        if (locale == null){
            try {
                locale = Locale.forLanguageTag("en-ZA");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                locale = Locale.US;
            }
        }
        return locale;
    }

    public String getDateDisplay(boolean shortCard) {
        // Null strings, or strings shorter than ten characters, yield an empty label before any
        // parsing.
        if (start == null || end == null || start.length() < 10 || end.length() < 10)
            return "";

        GregorianCalendar startCal = Utility.convertStringToDate(start);
        GregorianCalendar endCal = Utility.convertStringToDate(end);

        String dateText = getShortDateText(startCal, endCal);

        // The relative phrase wins; the absolute range is used only when that phrase is empty, for
        // example seven or more days away.
        if (TextUtils.isEmpty(dateText)){
            if (shortCard)
                dateText = getFromToShort(startCal, endCal);
            else
               dateText = getFromToLong(startCal, endCal);
        }
        return dateText;
    }

    private String getFromToShort(Calendar from, Calendar to) {
        String fromMonth = from.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());
        String toMonth = to.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());

        // Days are zero-padded, so day 5 to day 12 reads as 05, the start month, the T_M text, 12,
        // then the end month.
        return String.format(locale(),
                "%02d %s %s %02d %s",
                from.get(Calendar.DAY_OF_MONTH),
                fromMonth,
                getTextByKey(DateEnum.T_M),
                to.get(Calendar.DAY_OF_MONTH),
                toMonth);
    }

    private String getFromToLong(Calendar from, Calendar to) {
        String fromMonth = from.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());
        String toMonth = to.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());

        // Same layout as getFromToShort, prefixed with the DATE_VALID text.
        return String.format(locale(),
                "%s %02d %s %s %02d %s",
                getTextByKey(DateEnum.DATE_VALID),
                from.get(Calendar.DAY_OF_MONTH),
                fromMonth,
                getTextByKey(DateEnum.T_M),
                to.get(Calendar.DAY_OF_MONTH),
                toMonth);
    }

    /**
     * Before start, it takes whole days to start, truncated by dividing the millisecond gap by
     * 86400000, and hours as 24 minus the current hour. Example: start 3 days 5 hours ahead at
     * 14:00 gives 3 days, 10 hours. While end is still ahead, the same sums are taken towards end.
     * After end, the expired text is returned.
     */
    private String getShortDateText(GregorianCalendar start, GregorianCalendar end) {
        GregorianCalendar now = new GregorianCalendar();
        // now and till use the timezones of start and end, so the comparisons and hour reads
        // happen in those zones.
        now.setTimeZone(start.getTimeZone());
        GregorianCalendar till = new GregorianCalendar();
        till.setTimeZone(end.getTimeZone());
        int daysDuration;
        int hoursDuration;

        if (now.before(start)) {
            daysDuration = (int) ((start.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            hoursDuration = 24 - now.get(Calendar.HOUR_OF_DAY);
            return getTextByDuration(true, daysDuration, hoursDuration);
        }

        if (end.after(till)) {
            daysDuration = (int) ((end.getTimeInMillis() - till.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            // At 23:59 a full day of hours is reported
            hoursDuration = till.get(Calendar.HOUR_OF_DAY) == 23 && till.get(Calendar.MINUTE) == 59 ? 24 : 24 - till.get(Calendar.HOUR_OF_DAY);
            return getTextByDuration(false, daysDuration, hoursDuration);
        }
        return getTextExpired();
    }

    private String getTextExpired() {
        // The template is run through String.format with no arguments.
        return String.format(getTextByKey(DateEnum.DATE_EXPIRED));
    }

    /**
     * Under one day shows hours; one day with zero hours shows the tomorrow text; up to five days
     * shows daysDuration + 1, so 3 full days reads as 4; six days shows the week text. Seven or
     * more returns an empty string, which sends getDateDisplay to the absolute range.
     */
    private String getTextByDuration(boolean is_upcoming, int daysDuration, int hoursDuration) {
        if (is_upcoming) {
            if (daysDuration < 1){
                return String.format(
                        getTextByKey(DateEnum.VALID_IN_HOURS),
                        hoursDuration);
            } else if (daysDuration == 1 && hoursDuration == 0) {
                return getTextByKey(DateEnum.VALID_FROM_TOMMOROW);
            } else if (daysDuration < 6) {
                return String.format(
                        getTextByKey(DateEnum.VALID_IN_DAYS),
                        daysDuration + 1);
            } else if (daysDuration < 7) {
                return getTextByKey(DateEnum.VALID_IN_1_WEEK);
            }
        } else {
            if (daysDuration < 1) {
                return String.format(
                        getTextByKey(DateEnum.STILL_VALID_HOURS),
                        hoursDuration);
            } else if (daysDuration == 1 && hoursDuration == 0) {
                return getTextByKey(DateEnum.VALID_TILL_TOMMOROW);
            } else if (daysDuration < 6) {
                return String.format(
                        getTextByKey(DateEnum.STILL_VALID_DAYS),
                        daysDuration + 1);
            } else if (daysDuration < 7) {
                return getTextByKey(DateEnum.STILL_VALID_WEEK);
            }
        }
        return "";
    }

    /**
     * Templates carry a %count% placeholder, and turning it into %d lets String.format insert the
     * number; a missing translation becomes an empty string.
     */
    private String getTextByKey(DateEnum key) {
        String pattern = "%count%";
        String replacement = "%d";
        String translation = DateEnum.translation(key, App.getInstance().getTranslationModel());
        if (translation != null) {
            return translation.replace(pattern, replacement);
        }
        return "";
    }

    //********************** Setters And Getters **********************//

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    //********************** Parcelable Setup **********************//

    private DatePeriod(Parcel in) {
        // Read order must match writeToParcel: _type, start, end.
        _type = in.readString();
        start = in.readString();
        end = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
        dest.writeString(start);
        dest.writeString(end);
    }

    @SuppressWarnings("unused")
    public static final Creator<DatePeriod> CREATOR = new Creator<DatePeriod>() {
        @Override
        public DatePeriod createFromParcel(Parcel in) {
            return new DatePeriod(in);
        }

        @Override
        public DatePeriod[] newArray(int size) {
            return new DatePeriod[size];
        }
    };
}
