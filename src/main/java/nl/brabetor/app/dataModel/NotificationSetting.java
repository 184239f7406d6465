package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * The server's push-notification setting for the user after a change.
 */
public class NotificationSetting {
    @SerializedName("enabled")
    public boolean enabled;
}
