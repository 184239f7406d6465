package nl.brabetor.app.constants.enums;

import nl.brabetor.app.webservice.translationService.model.Map;
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

/**
 * Keys of the validity texts of flyers and offers. The texts with a number carry a %count% token.
 */
public enum DateEnum {
    T_M, DATE_VALID, DATE_EXPIRED,
    VALID_IN_HOURS, VALID_FROM_TOMMOROW, VALID_IN_DAYS, VALID_IN_1_WEEK,
    STILL_VALID_HOURS, VALID_TILL_TOMMOROW, STILL_VALID_DAYS, STILL_VALID_WEEK;

    /**
     * The translated text for the key, or null when there is no model or map.
     */
    public static String translation(DateEnum key, TranslationResponseModel model) {
        Map map = model != null ? model.getMap() : null;
        if (map == null) return null;
        switch (key) {
            case T_M: return map.T_M;
            case DATE_VALID: return map.DATE_VALID;
            case DATE_EXPIRED: return map.DATE_EXPIRED;
            case VALID_IN_HOURS: return map.VALID_IN_HOURS;
            case VALID_FROM_TOMMOROW: return map.VALID_FROM_TOMMOROW;
            case VALID_IN_DAYS: return map.VALID_IN_DAYS;
            case VALID_IN_1_WEEK: return map.VALID_IN_1_WEEK;
            case STILL_VALID_HOURS: return map.STILL_VALID_HOURS;
            case VALID_TILL_TOMMOROW: return map.VALID_TILL_TOMMOROW;
            case STILL_VALID_DAYS: return map.STILL_VALID_DAYS;
            default: return map.STILL_VALID_WEEK;
        }
    }
}
