/*
 * Decides whether the app can show notifications by combining the app-wide switch from
 * NotificationManagerCompat with the importance of the "channel1" channel. It also sends the
 * user's chosen setting to the server through RequestManager. areNotificationsEnabled is true only
 * when both checks pass.
 */
package nl.brabetor.app.helper

import android.app.Activity
import android.app.NotificationManager
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import nl.brabetor.app.application.App
import nl.brabetor.app.dataModel.NotificationSetting
import nl.brabetor.app.network.RequestManager
import nl.brabetor.app.network.SimpleNetCallback

object NotificationHelper {
    const val NOTIFICATION_PERMISSION_REQUEST_CODE: Int = 1000
    const val PUSH_NOTIFICATIONS: String = "PUSH_NOTIFICATIONS"

    /**
     * Returns whether notifications are enabled
     *
     * @return True if notifications are enabled, false otherwise
     */
    @JvmStatic
    fun isNotificationEnabled(): Boolean {
        val context = App.context()
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }


    @JvmStatic
    fun isNotificationChannel1Enabled(): Boolean {
        val context = App.context()
        // Starts true, so systems before channels existed, and a channel that has not been
        // created, both count as enabled.
        var isNotificationChannel1Enabled = true;
        // Checking if for Channel (Android 8.0) or higher other wise default true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            val notificationChannel1 = notificationManagerCompat.getNotificationChannel("channel1")
            // Only IMPORTANCE_NONE, meaning the user blocked the channel, counts as disabled; low
            // importance still counts as enabled.
            if (notificationChannel1 != null && notificationChannel1.importance == NotificationManager.IMPORTANCE_NONE) {
                isNotificationChannel1Enabled = false
            }
        }

        return isNotificationChannel1Enabled
    }

    @JvmStatic
    fun areNotificationsEnabled(): Boolean {
        // With app notifications on but channel1 blocked, this returns false.
        return isNotificationChannel1Enabled() && isNotificationEnabled()
    }

    @JvmStatic
    fun updateNotificationSettings(activity: Activity, areNotificationsEnabled: Boolean) {
        // The success result is ignored, and no local state changes here.
        RequestManager.changeNotificationSetting(
            activity, areNotificationsEnabled,
            object : SimpleNetCallback<NotificationSetting>() {
                override fun onSuccess(result: NotificationSetting, statusCode: Int) {

                }
            })
    }
}
