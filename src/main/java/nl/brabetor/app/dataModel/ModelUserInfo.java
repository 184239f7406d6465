package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * A token answer (anonymous, refreshed or signed-in): the tokens, the access token's lifetime and,
 * when the answer carries one, the user's profile.
 */
public class ModelUserInfo {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    /** Lifetime of the access token in seconds. */
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("user")
    public Profile user;

    public static class Profile {
        @SerializedName("is_guest")
        public boolean isGuest;
        @SerializedName("email")
        public String email;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("last_name")
        public String lastName;
    }
}
