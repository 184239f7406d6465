/*
 * Drives WebViewActivity, NotificationService and notification click reporting through
 * Robolectric. Outcomes are checked as started intents, view state, posted notifications and the
 * events api records. The first test walks one page from loading, through back navigation, the
 * browser and store links, to the favourite heart. The second test feeds ten message shapes to
 * onMessageReceived and uses describe to reduce each tapped notification to the screen it opens.
 * The third test checks that a page opened from a notification reports its click only once, even
 * after recreation.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.activity.WelcomeActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.service.notification.NotificationService;
import nl.brabetor.app.service.realmEngine.RealmDataService;
import nl.brabetor.app.webservice.translationService.controller.GetTranslationRequestController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The in-app web page, push messages as notifications, and the report of their clicks. */
public class PushAndWebPageTest extends AppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void pageOpensWithItsStoreBar() {
        guestToken();
        // The URL is passed with http, yet the assertion below expects the page to load it over
        // https. The store_id and title extras fill the bar above the page.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", "http://shop.example/deals").putExtra("store_id", 2).putExtra("title", "PriceLess")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://shop.example/deals", web.getUrl());
        TextView name = page.findViewById(R.id.textViewTitle);
        assertEquals("PriceLess", name.getText().toString());
        // The URL bar shows only the host of the loaded address.
        assertEquals("shop.example", ((TextView) page.findViewById(R.id.urlText)).getText().toString());

        // A link followed in the page (the shadow keeps no history by itself), then back walks to the first page.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // shouldOverrideUrlLoading is called the way WebView would call it for a tapped link. The
        // getUrl check below shows the link loaded in the same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/more");
        shadowOf(web).pushEntryToHistory(web.getUrl());
        assertEquals("https://shop.example/more", web.getUrl());
        // With an earlier history entry present, back returns to the previous page and the
        // activity stays open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://shop.example/deals", web.getUrl());
        assertFalse(page.isFinishing());

        // Started intents are taken from the application's queue in order, so the browser intent
        // must be read before the store tap queues another.
        page.findViewById(R.id.openInBrowser).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/deals", browser.getAction() + " " + browser.getDataString());
        name.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store name opens MainActivity in view_store mode, with id 2 taken from the store_id
        // extra passed at launch.
        assertEquals(MainActivity.class.getName() + " view_store 2", store.getComponent().getClassName() + " "
                + store.getStringExtra("view_mode") + " " + store.getIntExtra("f_data_id", 0));

        // The heart: a guest signs in first, then the store becomes a favourite; a second tap removes it.
        View heart = page.findViewById(R.id.imageViewRight);
        assertFalse(heart.isSelected());
        heart.performClick();
        // Because the user is a guest, the heart starts WelcomeActivity for a result instead of
        // saving the favourite.
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Returning RESULT_OK from sign-in lets the page go on with the favourite. The heart turns
        // selected only later, hence the wait.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        waitFor("store a favourite", heart::isSelected);
        heart.performClick();
        waitFor("store no favourite", () -> !heart.isSelected());
        // History is already back at the first page, so this back press finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // Without a URL the page closes (and, being the task's only screen, opens the home screen).
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void tokenIsRegisteredAndEachMessageBuildsItsNotification() throws Exception {
        // create() runs only onCreate, which the test treats as enough for the service to handle
        // tokens and messages.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The current event count is taken first, so the check below only looks at events sent
        // after the new token.
        int before = api.events().size();
        service.onNewToken("token-1");
        // The token is asserted in preferences right away, while its registration with api is only
        // waited for.
        assertEquals("token-1", SharedPreferencesHelper.getString(app, "push_id_key"));
        waitFor("token registered", () -> api.events().stream().skip(before).anyMatch(e -> e.kind().equals("push-register")
                && e.body().get("token").getAsString().equals("token-1")));

        // Each row holds flat key, value pairs. Only the first row carries an image URL, served by
        // api, and only its notification is expected to get a big picture.
        String[][] messages = {
                {"type", "FLYER_PAGE", "id", "12", "page", "3", "image", api.url() + "/img/40x30/ff0000.png"},
                {"type", "STORE", "id", "2"},
                {"type", "CATEGORY", "id", "4"},
                {"type", "OFFER", "id", "21"},
                {"type", "TOPIC", "id", "5"},
                {"type", "MY_LIST"},
                {"type", "WEBSITE", "url", "https://shop.example/a"},
                {"type", "WEBSITE", "url", "https://shop.example/b", "external", "true"},
                {"type", "STORE", "id", "x"},
                {"type", "SOMETHING_NEW"}};
        // opened[i] is the describe() text expected for messages[i]. A STORE message with the id x
        // and an unknown type both fall back to LaunchActivity.
        String[] opened = {
                FlyerActivity.class.getSimpleName() + " 12/3",
                "MainActivity view_store 2", "MainActivity view_category 4", "MainActivity view_offer 21",
                "MainActivity view_topic 5", "MainActivity view_tab 3",
                WebViewActivity.class.getSimpleName() + " https://shop.example/a",
                "MainActivity view_website https://shop.example/b",
                LaunchActivity.class.getSimpleName(), LaunchActivity.class.getSimpleName()};
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < messages.length; i++) {
            Map<String, String> data = new HashMap<>();
            // k steps by two, reading a key and then its value from the flat row.
            for (int k = 0; k < messages[i].length; k += 2) data.put(messages[i][k], messages[i][k + 1]);
            // Each message gets its own title, text and notification_id, so its notification can
            // be found by title and the tap's data traced back to it.
            data.put("title", "Title " + i);
            data.put("description", "Text " + i);
            data.put("notification_id", "n" + i);
            data.put("notification_type", "campaign");
            // FCM calls this on its own thread; it waits there for the picture.
            Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build()));
            delivery.start();
            // join blocks until the message has been handled on its thread, so the notification is
            // posted before it is looked up.
            delivery.join();

            List<Notification> posted = shadowOf(manager).getAllNotifications();
            // After message i there are i + 1 notifications, so no message replaces an earlier
            // one.
            assertEquals(i + 1, posted.size());
            String title = "Title " + i;
            Notification n = posted.stream().filter(p -> title.equals(shadowOf(p).getContentTitle())).findFirst().get();
            assertEquals("channel1", n.getChannelId());
            assertEquals("Text " + i, shadowOf(n).getContentText());
            assertEquals(i == 0, shadowOf(n).getBigPicture() != null);

            // Sending the content intent acts as the user's tap; the activity it starts is read
            // from the application.
            n.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals("message " + i, opened[i], describe(tap));
            // The message data travels in the brabetor_fcm_data bundle and is matched here by its
            // notification_id.
            assertEquals("n" + i, tap.getBundleExtra("brabetor_fcm_data").getString("notification_id"));
        }
    }

    /**
     * Reduces a tap intent to the screen name plus its key extras, checked in this order: flyer id
     * and page, then url, then view_mode. For view_mode, f_data_extra is used if present and
     * f_data_id otherwise; with none of these extras only the screen name remains. For example, a
     * STORE tap for id 2 gives "MainActivity view_store 2".
     */
    private static String describe(Intent tap) {
        // The regex removes everything up to the last dot, leaving the simple class name.
        String screen = tap.getComponent().getClassName().replaceFirst(".*\\.", "");
        if (tap.hasExtra(Tag.FLYER_ID)) return screen + " " + tap.getIntExtra(Tag.FLYER_ID, 0) + "/" + tap.getIntExtra(Tag.FLYER_PAGE_ID, 0);
        if (tap.hasExtra("url")) return screen + " " + tap.getStringExtra("url");
        if (tap.hasExtra("view_mode")) return screen + " " + tap.getStringExtra("view_mode") + " "
                + (tap.hasExtra("f_data_extra") ? tap.getStringExtra("f_data_extra") : tap.getIntExtra("f_data_id", 0));
        return screen;
    }

    @Test
    public void openingFromANotificationReportsTheClickOnce() {
        guestToken();
        Map<String, String> data = new HashMap<>();
        data.put("type", "WEBSITE");
        data.put("url", "https://shop.example/sale");
        data.put("notification_id", "77");
        data.put("notification_type", "campaign");
        // createIntent builds the intent a tapped WEBSITE notification would start, so the page
        // opens as if from that notification.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                NotificationService.createIntent(app, data)).setup();
        // clicks() counts only push-click events whose page is the notification_type campaign and
        // whose name is the id 77.
        waitFor("click reported", () -> clicks() == 1);
        // The stored texts are fetched again, as this install has none from its version yet.
        waitFor("translations refreshed", () -> !GetTranslationRequestController.checkIfAppUpdate(app)
                && RealmDataService.getTranslationData() != null);

        // recreate rebuilds the activity with the same intent. After 500 ms of running, the count
        // must still be 1, so the click is not reported a second time.
        page.recreate();
        run(500);
        assertEquals(1, clicks());
    }

    /**
     * Filters api's events by kind, page and name. Page carries the notification_type and name
     * carries the notification_id.
     */
    private static long clicks() {
        return api.events().stream().filter(e -> e.kind().equals("push-click") && e.page().equals("campaign") && e.name().equals("77")).count();
    }
}
