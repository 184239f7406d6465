/*
 * Parcelable start–end date range that formats itself for display. getDateFlyer prefers a relative
 * phrase from getTextByDuration, hours or days until start or still valid, and otherwise falls
 * back to getFromTo's absolute range. getDateForPage always gives the absolute range, prefixed
 * with the DATE_VALID text. Translated templates are read from the translate field, which
 * getDateForPage and getDateFlyer fill from the App before formatting. getTextByKey converts each
 * template's count placeholder for String.format. Only _type, start and end go through the parcel,
 * so translate is fetched again after unparcelling.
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
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

public class ModelDateRangeDto implements Parcelable {

    private String _type;
    private String start;
    private String end;
    /**
     * Not parcelled; getTextByDuration reads this field, so it has to be filled before that call,
     * as getDateFlyer does.
     */
    private TranslationResponseModel translate;

    /**
     * One locale shared by all instances, created on first use; Locale.US if creating it throws.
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

    /**
     * Leaves every field null, so the formatters return an empty string until start and end are
     * set.
     */
    public ModelDateRangeDto() {
    }

    public ModelDateRangeDto(String _type, String start, String end) {
        this._type = _type;
        this.start = start;
        this.end = end;
    }

    /**
     * Always reloads translate, then formats the days unpadded through %s, so day 5 shows as 5.
     * This String.format call uses the default locale, not locale().
     */
    public String getDateForPage() {
        String dateText;

        if (start == null || end == null || start.length()< 10 || end.length()<10){
            return "";
        }

        translate = App.getInstance().getTranslationModel();

        GregorianCalendar dateFromGregorian = Utility.convertStringToDate(start);
        GregorianCalendar dateToGregorian = Utility.convertStringToDate(end);
        String fromMonth = dateFromGregorian.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());
        String toMonth = dateToGregorian.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());
        int fromDay = dateFromGregorian.get(Calendar.DAY_OF_MONTH);
        int toDay = dateToGregorian.get(Calendar.DAY_OF_MONTH);

        dateText = String.format(
                "%s %s %s %s %s %s",
                getTextByKey(DateEnum.DATE_VALID, translate),
                fromDay,
                fromMonth,
                getTextByKey(DateEnum.T_M, translate),
                toDay,
                toMonth);

        return dateText;
    }

    /**
     * Guards on this object's own start and end strings but takes month names from the passed
     * calendars. Day numbers are characters 8 and 9 of the raw strings, so any leading zero is
     * kept.
     */
    public String getFromTo(TranslationResponseModel translate, Calendar start, Calendar end){
        if (this.start == null || this.end == null || this.start.length()<10 || this.end.length()<10){
            return "";
        }
        String fromMonth = start.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());
        String toMonth = end.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale());

        String fromDay = this.start.substring(8,10);
        String toDay = this.end.substring(8,10);

        return String.format(
                "%s %s %s %s %s",
                fromDay,
                fromMonth,
                getTextByKey(DateEnum.T_M, translate),
                toDay,
                toMonth);
    }

    /**
     * Swaps the %count% placeholder for %d so String.format can insert a count; returns an empty
     * string when no translation exists.
     */
    private String getTextByKey(DateEnum key, TranslationResponseModel translate) {
        String translationPattern = "%count%";
        String translationReplacement = "%d";
        String translation = DateEnum.translation(key, translate);
        if (translation != null) {
            return translation.replace(translationPattern, translationReplacement);
        }
        return "";
    }

    public String getDateFlyer() {
        if (start == null || end == null || start.length()< 10 || end.length()<10){
            return "";
        }
        String dateText = "";
        // Loaded only when not already set, for example after unparcelling or the no-argument
        // constructor.
        if (translate == null)
            translate = App.getInstance().getTranslationModel();
        GregorianCalendar today = new GregorianCalendar();
        GregorianCalendar dateFromGregorian = Utility.convertStringToDate(start);
        GregorianCalendar dateToGregorian = Utility.convertStringToDate(end);

        // Only today is moved into the start date's timezone; the end comparison uses the same
        // today.
        today.setTimeZone(dateFromGregorian.getTimeZone());
        int daysDuration;
        int hoursDuration;

        // Before start, days and hours count towards start; after start but before end, they count
        // towards end, with hours always 24 minus the current hour. Example: end 2 days 3 hours
        // ahead at 09:00 gives 2 days, 15 hours, shown as 3 days. Once end has passed no relative
        // phrase is built.
        if (today.before(dateFromGregorian)) {
            daysDuration = (int) ((dateFromGregorian.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            hoursDuration = 24 - today.get(Calendar.HOUR_OF_DAY);
            dateText = getTextByDuration(true, daysDuration, hoursDuration);
        } else if (dateToGregorian.after(today)) {
            daysDuration = (int) ((dateToGregorian.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            hoursDuration = 24 - today.get(Calendar.HOUR_OF_DAY);
            dateText = getTextByDuration(false, daysDuration, hoursDuration);
        }

        // Covers both an expired range and one seven or more days away: the absolute from–to text
        // is shown instead.
        if (TextUtils.isEmpty(dateText))
            dateText = getFromTo(translate, dateFromGregorian, dateToGregorian);
        return dateText;
    }

    /**
     * Under one day gives hours; one day with zero hours gives the tomorrow text; up to five days
     * gives daysDuration + 1; six days gives the week text. Seven or more returns an empty string.
     */
    private String getTextByDuration(boolean is_upcoming, int daysDuration, int hoursDuration) {
        if (is_upcoming) {
            if (daysDuration < 1) {
                return String.format(
                        getTextByKey(DateEnum.VALID_IN_HOURS, translate),
                        hoursDuration);
            } else if (daysDuration == 1 && hoursDuration == 0) {
                return getTextByKey(DateEnum.VALID_FROM_TOMMOROW, translate);
            } else if (daysDuration < 6) {
                return String.format(
                        getTextByKey(DateEnum.VALID_IN_DAYS, translate),
                        daysDuration + 1);
            } else if (daysDuration < 7) {
                return getTextByKey(DateEnum.VALID_IN_1_WEEK, translate);
            }
        } else {
            if (daysDuration < 1) {
                return String.format(
                        getTextByKey(DateEnum.STILL_VALID_HOURS, translate),
                        hoursDuration);
            } else if (daysDuration == 1 && hoursDuration == 0) {
                return getTextByKey(DateEnum.VALID_TILL_TOMMOROW, translate);
            } else if (daysDuration < 6) {
                return String.format(
                        getTextByKey(DateEnum.STILL_VALID_DAYS, translate),
                        daysDuration + 1);
            } else if (daysDuration < 7) {
                return getTextByKey(DateEnum.STILL_VALID_WEEK, translate);
            }
        }
        return "";
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    @Override
    public String toString() {
        // Leaves out translate, matching what the parcel carries.
        return "ModelDateRangeDto{" +
                "_type='" + _type + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }

    //********************** Realization of Parcelable interface **********************//

    protected ModelDateRangeDto(Parcel in) {
        // Read order must match writeToParcel: _type, start, end; translate stays null.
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
    public static final Creator<ModelDateRangeDto> CREATOR = new Creator<ModelDateRangeDto>() {
        @Override
        public ModelDateRangeDto createFromParcel(Parcel in) {
            return new ModelDateRangeDto(in);
        }

        @Override
        public ModelDateRangeDto[] newArray(int size) {
            return new ModelDateRangeDto[size];
        }
    };
}
