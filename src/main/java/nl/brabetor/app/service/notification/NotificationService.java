/*
 * Handles Firebase Cloud Messaging events. A new token is saved to shared preferences and
 * registered through PushRequestController. A data message becomes a posted notification. For that
 * message, createIntent first maps the payload's type and ids to the screen a tap should open. An
 * optional image download then starts on a single-thread executor, and postNotification waits a
 * bounded time for the bitmap before building and showing the notification. The executor is shut
 * down in a finally block, and generateNotificationTEST runs the same path with a fixed payload on
 * its own thread.
 */
package nl.brabetor.app.service.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.threads.PoolableExecutors;
import com.google.firebase.messaging.threads.ThreadPriority;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.helper.ActivityModes;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.push.controller.PushRequestController;
import nl.brabetor.app.push.model.PushNotificationModel;

public class NotificationService extends FirebaseMessagingService {

    private static String priorityDebug = "";

    /**
     * Stores the token under "push_id_key" and registers it; the callback ignores both result and
     * error, so a failed registration is not retried here.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        Log.i("firebase_study", "Token updated: " + s);
        SharedPreferencesHelper.putString(getApplicationContext(), "push_id_key", s);

        new PushRequestController().register(new PushNotificationModel("android", s, "firebase",s), (unused, throwable) -> {});
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> payload = remoteMessage.getData();

        // Messages with an empty data map post nothing.
        if (payload.size() > 0) {
            Intent intent = createIntent(this, payload);
            ExecutorService networkIOExecutor = newNetworkIOExecutor();
            try {
                ImageDownload imageDownload = startImageDownloadInBackground(payload.get("image"), networkIOExecutor);
                postNotification(this, intent, payload.get("title"), payload.get("description"), imageDownload, false);
            } finally {
                // shutdown accepts no new tasks but lets an already running download finish, and
                // it runs even when posting throws.
                networkIOExecutor.shutdown();
            }
        }
    }

    /**
     * Never returns null. An unknown type, an unparsable id or an empty URL falls back to
     * LaunchActivity. Every intent carries the "brabetor_fcm_data" bundle.
     */
    public static Intent createIntent(Context context, Map<String, String> payload) {
        // A missing type becomes "", because a switch on a null String throws; "" reaches default
        // and the LaunchActivity fallback.
        String type = payload.get("type");
        if (type == null) {
            type = "";
        }
        Intent intent = null;

        switch (type) {
            case "FLYER_PAGE":
                String flyerId = payload.get("id");
                String flyerPageId = payload.get("page");

                // Integer.parseInt also throws NumberFormatException for null, so a missing or
                // non-numeric id leaves intent null. A missing or empty page becomes 0, but a
                // non-numeric page also drops the flyer intent: id "661" with page "x" opens
                // LaunchActivity.
                try {
                    int id = Integer.parseInt(flyerId);
                    int pgId = 0;

                    try {
                        if (!TextUtils.isEmpty(flyerPageId)) {
                            pgId = Integer.parseInt(flyerPageId);
                        }

                        intent = new Intent(context, FlyerActivity.class);
                        // A unique action keeps each intent distinct under Intent.filterEquals, so
                        // PendingIntents made with the same request code do not reuse an earlier
                        // one.
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(Tag.FLYER_ID, id);
                        intent.putExtra(Tag.FLYER_PAGE_ID, pgId);
                    } catch (NumberFormatException ignored) {}
                } catch (NumberFormatException ignored) {}

                break;
            case "STORE":
                intent = getInternalIntent(payload, "view_store");
                break;
            case "CATEGORY":
                intent = getInternalIntent(payload, "view_category");
                break;
            case "OFFER":
                intent = getInternalIntent(payload, "view_offer");
                break;
            case "TOPIC":
                intent = getInternalIntent(payload, "view_topic");
                break;
            case "MY_LIST":
                intent = ActivityModes.getIntent("view_tab", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case "WEBSITE":
                String url = payload.get("url");
                String external = payload.get("external");

                if (!TextUtils.isEmpty(url)) {
                    // Only the exact string "true" selects the ActivityModes website mode; any
                    // other value, or none, opens the URL in WebViewActivity.
                    if ("true".equals(external)) {
                        intent = ActivityModes.getIntentWithStringExtra("view_website", url);
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        intent = new Intent(context, WebViewActivity.class);
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", url);
                    }
                }

                break;
            default:
                break;
        }

        if (intent == null) {
            intent = new Intent(context, LaunchActivity.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }

        // A key missing from the payload is stored as a null value.
        Bundle bundle = new Bundle(2); // notification id and type
        bundle.putString("notification_id", payload.get("notification_id"));
        bundle.putString("notification_type", payload.get("notification_type"));
        intent.putExtra("brabetor_fcm_data", bundle);

        return intent;
    }

    private static Intent getInternalIntent(Map<String, String> payload, String action) {
        Intent intent = null;
        // -1 marks a missing or unparsable id, so no intent is built and createIntent falls back;
        // a payload id of "-1" is treated the same way.
        int id = parseId(payload.get("id"));
        if (id != -1) {
            intent = ActivityModes.getIntent(action, id);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
        return intent;
    }

    private static int parseId(String idString) {
        try {
            return Integer.parseInt(idString);
        } catch (NumberFormatException ignored) {}

        return -1;
    }

    public static void postNotification(Context context, Intent intent, String title, String description, ImageDownload image, boolean isDebug) {
        int pendingIntentFlags;
        // FLAG_IMMUTABLE exists only from API 23; FLAG_ONE_SHOT lets the PendingIntent be sent
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent;
        // In debug mode the intent is delivered as a broadcast instead of starting an activity.
        if (isDebug) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From Android 8.0 the channel id governs delivery and the priority applies to earlier
        // versions. The vibrate pattern waits 1000 ms, then vibrates for 1000 ms.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel1")
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setAllowSystemGeneratedContextualActions(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setVibrate(new long[] {1000, 1000});

        if (image != null) {
            try {
                // Blocks for up to 6 seconds, so this must not run on the main thread. A failed
                // download only logs. An interrupt or timeout also closes the download, and an
                // interrupt restores the thread's flag. In every case the notification is still
                // posted, without a picture.
                Bitmap bitmap = Tasks.await(image.getTask(), 6, TimeUnit.SECONDS);

                notificationBuilder.setLargeIcon(bitmap);
                // bigLargeIcon(null) hides the large icon while expanded, so the picture is not
                // shown twice.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
            } catch (ExecutionException e) {
                Log.w("firebase_study", "Failed to download image: " + e.getCause());
            } catch (InterruptedException e) {
                Log.w("firebase_study", "Interrupted while downloading image, showing notification without it");
                image.close();
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                image.close();
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id is the current time cut to its low 32 bits, so separate posts normally get
        // separate entries rather than replacing one another.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Single-thread, high-priority executor; each caller owns the one it gets and shuts it down.
     */
    static ExecutorService newNetworkIOExecutor() {
        return PoolableExecutors.factory()
                .newSingleThreadExecutor(
                        new NamedThreadFactory("Firebase-Messaging-Network-Io"),ThreadPriority.HIGH_SPEED);
    }

    private static ImageDownload startImageDownloadInBackground(String imageUrl, ExecutorService executorService) {
        ImageDownload imageDownload = ImageDownload.create(imageUrl); // may return null
        if (imageDownload != null) {
            imageDownload.start(executorService);
        }
        return imageDownload;
    }

    /**
     * Loads synchronously via Picasso on a new executor, fitting the image inside 720x720 without
     * upscaling: 1440x960 becomes 720x480, and 600x400 stays as is. An empty URL returns null
     * instead of a task.
     */
    private static Task<Bitmap> getImageDownloadTask(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            return Tasks.call(newNetworkIOExecutor(), () -> {
                return Picasso.get()
                        .load(imageUrl)
                        .resize(720, 720)
                        .centerInside()
                        .onlyScaleDown()
                        .get();
            });
        }
        return null;
    }

    private static void logPayload(Map<String, String> data, String debug) {
    }

    /**
     * Builds a fixed WEBSITE payload with an in-app URL and posts it the way onMessageReceived
     * does. The page argument only matters for FLYER_PAGE payloads.
     */
    public static void generateNotificationTEST(final Context context, String fileContentStr, String page) {
        final Map<String, String> payload = new HashMap<>();
        payload.put("title", "Sunbird");
        payload.put("description", "Welcome Welcome Welcome Welcome");
        payload.put("type", "WEBSITE");
        payload.put("external", "false");
        payload.put("url", "https://www.shop.example");
        payload.put("id", "661");
        payload.put("page", page);
        payload.put("notification_id", "888");
        payload.put("notification_type", "firebase_notification");

        final Intent intent = createIntent(context, payload);
        // Posting runs on a new thread because postNotification can block while waiting on an
        // image; this payload has no "image" key, so null is passed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExecutorService networkIOExecutor = newNetworkIOExecutor();
                try {
                    ImageDownload imageDownload = startImageDownloadInBackground(payload.get("image"), networkIOExecutor);
                    postNotification(context, intent, payload.get("title"), payload.get("description"), imageDownload, false);
                } finally {
                    networkIOExecutor.shutdown();
                }
            }
        }).start();
    }
}
