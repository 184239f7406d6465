package nl.brabetor.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import nl.brabetor.app.dataModel.ModelUserInfo;

/**
 * The current user, kept in preferences: the tokens, when the access token expires, and the
 * profile. Until a signed-in profile arrives the user is a guest (anonymous tokens).
 */
public class User {
    private static final String PREFS = "user";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRES_AT = "expires_at";
    private static final String PROFILE = "profile";

    private static User instance;
    private final Context context;
    private final SharedPreferences prefs;

    private User(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One instance per application context (a new one only when the application is new). */
    public static synchronized User getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new User(app);
        return instance;
    }

    /** True until the app has stored its first token. */
    public boolean isFirstLaunched() {
        return !prefs.contains(ACCESS_TOKEN);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public boolean isAccessTokenExpired() {
        return System.currentTimeMillis() >= prefs.getLong(EXPIRES_AT, 0);
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return prefs.getString(REFRESH_TOKEN, null);
    }

    /** A user without a profile, or with a guest profile. */
    public boolean isGuestUser() {
        ModelUserInfo.Profile profile = getProfile();
        return profile == null || profile.isGuest;
    }

    /** The signed-in user's profile has a first name, last name and e-mail. */
    public boolean isFilled() {
        ModelUserInfo.Profile profile = getProfile();
        return profile != null && !TextUtils.isEmpty(profile.firstName)
                && !TextUtils.isEmpty(profile.lastName) && !TextUtils.isEmpty(profile.email);
    }

    /** A copy of the stored profile; null when there is none. */
    public ModelUserInfo.Profile getProfile() {
        return new Gson().fromJson(prefs.getString(PROFILE, null), ModelUserInfo.Profile.class);
    }

    public void setProfile(ModelUserInfo.Profile profile) {
        prefs.edit().putString(PROFILE, new Gson().toJson(profile)).apply();
    }

    /**
     * Stores the tokens of a token answer; its profile replaces the stored one only when the
     * answer carries one (a refresh answer may not).
     */
    public void updateUserInfo(ModelUserInfo info) {
        SharedPreferences.Editor editor = prefs.edit()
                .putString(ACCESS_TOKEN, info.accessToken)
                .putString(REFRESH_TOKEN, info.refreshToken)
                .putLong(EXPIRES_AT, System.currentTimeMillis() + info.expiresIn * 1000);
        if (info.user != null) editor.putString(PROFILE, new Gson().toJson(info.user));
        editor.apply();
    }
}
