/*
 * An immutable request body whose four fields Gson writes under the keys given, such as device_id;
 * PushRequestController posts it.
 */
package nl.brabetor.app.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body that registers a device's push token with the backend.
 */
public class PushNotificationModel {
    @SerializedName("platform")
    private final String platform;
    @SerializedName("token")
    private final String token;
    @SerializedName("provider")
    private final String provider;
    @SerializedName("device_id")
    private final String deviceId;

    /**
     * No argument is checked; all four are stored as given.
     */
    public PushNotificationModel(String platform, String token, String provider, String deviceId) {
        this.platform = platform;
        this.token = token;
        this.provider = provider;
        this.deviceId = deviceId;
    }
}
