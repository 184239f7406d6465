/*
 * Sets up process-wide services when the application starts and exposes the single App instance
 * through static accessors for context, translations, connectivity and the REST client. onCreate
 * stores the instance first. It then initialises ads, click-stream tracking, image loading, Realm
 * with a versioned migration, crash reporting, lifecycle callbacks and the notification channel,
 * and finally loads or creates a persistent install id. Lifecycle events arrive through the
 * LifeCycleDelegate methods. Going to the background starts a ten-minute timer whose firing sets
 * the relaunch flags. Coming back to the foreground routes the user through LaunchActivity if that
 * timer fired, then cancels the timer.
 */
package nl.brabetor.app.application;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.danlew.android.joda.JodaTimeAndroid;

import nl.brabetor.app.MyMigration;
import nl.brabetor.app.R;
import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.constants.AppConstants;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.RateDialog;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.service.realmEngine.RealmDataService;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.webservice.ApiService;
import nl.brabetor.app.webservice.translationService.TranslationInstanceCreator;
import nl.brabetor.app.webservice.translationService.TranslationsBackup;
import nl.brabetor.app.webservice.translationService.model.Map;
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends MultiDexApplication implements LifeCycleDelegate {
    /**
     * Set by the Timer thread once the app has stayed in the background for the full delay; unlike
     * shouldReLaunch, nothing in this class clears it again.
     */
    public static volatile boolean isAppRelaunched = false;
    /**
     * Written on the Timer thread and read on the main thread, hence volatile; onForeground clears
     * it through startOrCancelTimer.
     */
    volatile boolean shouldReLaunch = false;

    /**
     * Assigned at the start of onCreate; every static accessor below returns or dereferences it,
     * so they only work after that point.
     */
    private static App app;
    private TranslationResponseModel translation;
    private String appUUid;
    private Timer timer;
    private TimerTask timerTask;

    public static final String CHANNEL_1_ID = "channel1";

    public void setTranslationModel(TranslationResponseModel mTranslation) {
        this.translation = mTranslation;
    }

    /**
     * Resolves translations lazily in three steps: the cached field, then the copy stored in
     * Realm, then the built-in default. Only the Realm copy has its null map entries filled from
     * TranslationsBackup, and whichever result is found is cached so later calls skip the lookup.
     */
    public TranslationResponseModel getTranslationModel() {
        if (translation == null) {
            translation = RealmDataService.getTranslationData();
            if (translation == null) {
                translation = TranslationResponseModel.defaultInstance();
            } else {
                TranslationsBackup.replaceNullFields(translation.getMap());
            }
        }

        return translation;
    }

    public static Map translations() {
        return app.getTranslationModel().getMap();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before any other setup so the static accessors already return this instance while
        // the rest of onCreate runs.
        app = this;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Seeds the click-stream source with the START page and WAIT section, so onBackground has
        // a current source to read.
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.START, -1, ClickStreamSourceSection.WAIT.getStringValue());

        Picasso.setSingletonInstance(new Picasso.Builder(this).build());

        RateDialog.onCreate(this, null);

        // Realm has to be initialised before the default configuration below can be built and set.
        Realm.init(this);
        // Setup joda for app context
        JodaTimeAndroid.init(this);

        SettingsLocation.getInstance(getApplicationContext());

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        registerLifecycleHandler(new AppLifecycleHandler(this));
        createNotificationChannels();

        // Declares schema version 5; Realm hands any database stored under a lower schema version
        // to MyMigration when it is opened.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(5)
                .migration(new MyMigration())
                .build();

        Realm.setDefaultConfiguration(config);

        // A stored id that is empty or equal to the literal checked below is replaced by a random
        // UUID and saved back, so later launches reuse the same id.
        appUUid = SharedPreferencesHelper.getString(this, "app_uuid");
        if (appUUid.equals("0000-01-01") ||TextUtils.isEmpty(appUUid)) {
            appUUid = UUID.randomUUID().toString();
            SharedPreferencesHelper.putString("app_uuid", appUUid);
        }

    }

    public static String getAppUUid() {
        return app.appUUid;
    }

    /**
     * Request code used when onForeground starts LaunchActivity; the result comes back to the
     * calling activity's onActivityResult.
     */
    public static final int DATA_UPDATE_CODE = 2020;

    /**
     * Registers CHANNEL_1_ID with default importance, blue lights, vibration, the default
     * notification sound and no launcher badge; below API 26 channels do not exist and nothing
     * happens.
     */
    private void createNotificationChannels() {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(CHANNEL_1_ID, getString(R.string.app_name_pg), NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            channel1.enableLights(true);
            channel1.setLightColor(Color.BLUE);
            channel1.enableVibration(true);
            channel1.setSound(soundUri, audioAttributes);
            channel1.setShowBadge(false);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel1);
            }
        }
    }

    /**
     * Returns false when there is no active network or it is not connected; needs app to have been
     * set by onCreate.
     */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * getInstance, getAppContext and context all return the same instance, only typed differently.
     */
    public static App getInstance() {
        return app;
    }

    public static Context getAppContext() {
        return app;
    }

    public static Context context() {
        return app;
    }

    /**
     * Builds a new Retrofit and ApiService on every call; only the HTTP client from NetworkManager
     * is shared between them.
     */
    public ApiService getNetworkService() {
        return initRetrofit("https://api.brochures.example/api/").create(ApiService.class);
    }

    private Retrofit initRetrofit(String baseUrl) {
        // Map responses are deserialized by TranslationInstanceCreator instead of Gson's
        // reflective default.
        GsonBuilder customGson = new GsonBuilder()
                .registerTypeAdapter(Map.class, new TranslationInstanceCreator());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(NetworkManager.getSingleClient())
                .addConverterFactory(GsonConverterFactory.create(customGson.create()))
                .build();
    }

    @Override
    public void onBackground() {
        // Arms the relaunch timer for 10*60*1000 = 600000 ms and records when the app left the
        // foreground. The click-stream source is marked REOPENED unless its page value starts with
        // click-out.
        Long currentTime = Calendar.getInstance().getTimeInMillis();

        startOrCancelTimer(10*60*1000L, true);
        SharedPreferencesHelper.putLong(getAppContext(), AppConstants.SAVE_DATA, currentTime);
        String pageStreamSource = ClickStreamSourceManager.getCurrentClickStreamSource().getSourcePage().getValue();
        if (!pageStreamSource.startsWith("click-out")) {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.REOPENED.getStringValue());
        }
    }

    @Override
    public void onAppKill() {
        // Writes the same SAVE_DATA key as onBackground, so the stored value is the time of
        // whichever event came last.
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        SharedPreferencesHelper.putLong(getAppContext(), AppConstants.SAVE_DATA, currentTime);

    }


    @Override
    public void onForeground(Activity activity) {
        // Only when the ten-minute timer fired in the background is the user sent through
        // LaunchActivity with hasParent set, and not if the returning activity already is
        // LaunchActivity; the timer is cancelled either way.
        if (shouldReLaunch) {
            if (!(activity instanceof LaunchActivity)) {
                Intent intent = new Intent(getAppContext(), LaunchActivity.class);
                intent.putExtra("hasParent", true);
                activity.startActivityForResult(intent, DATA_UPDATE_CODE);
            }
        }
        startOrCancelTimer(-1L, false);
    }

    /**
     * isStart true creates a fresh Timer and schedules a task that sets both relaunch flags after
     * timeInMil ms. isStart false cancels and drops any pending timer and clears shouldReLaunch,
     * ignoring timeInMil.
     */
    private void startOrCancelTimer(Long timeInMil, boolean isStart) {
        if (isStart) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    shouldReLaunch = true;
                    isAppRelaunched = true;
                }
            };
            timer.schedule(timerTask, timeInMil);
        }
        else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            shouldReLaunch = false;
        }
    }

    /**
     * One handler receives both activity lifecycle and component callbacks; it was constructed
     * with this App as its delegate.
     */
    private void registerLifecycleHandler(AppLifecycleHandler handler) {
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
    }
}
