/*
 * Runs the launch screen: it animates a progress bar, shows how long ago data was last updated,
 * fetches experiments, makes sure the user has a usable token and then loads translations. Once
 * translations arrive, it starts the promotion banner and, after a short delay, refreshes app
 * properties. Leaving the screen waits for two events: the promotion counting as seen, and the
 * app-properties update finishing. The promotionHasImpression and finalJob fields record whichever
 * event came first, so the second one runs the navigation. The navigation goes to onboarding, to
 * the main screen, or returns a result to a parent.
 */
package nl.brabetor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import java.util.Calendar;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.ModelUserInfo;
import nl.brabetor.app.dataModel.modelExperiment.ExperimentResponse;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.ExperimentHelper;
import nl.brabetor.app.helper.NotificationHelper;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.network.listener.NetworkCallBack;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.network.manager.request.AuthRequestManager;
import nl.brabetor.app.promotion.PromotionHandler;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.settings.User;
import nl.brabetor.app.webservice.translationService.TranslationsBackup;
import nl.brabetor.app.webservice.translationService.controller.GetTranslationRequestController;
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

public class LaunchActivity extends NetworkAwareActivity {

    /**
     * How long, in milliseconds, a loaded banner must stay on screen before it counts as seen.
     */
    private static final long PROMOTION_IMPRESSION_TIME = 3000;
    private final Handler handler = new Handler();
    long time;
    private NativeAd nativeAd;
    /**
     * Navigation step saved when app properties finish before the promotion is seen.
     * onPromotionSeen or onResume runs it later.
     */
    private Runnable finalJob;
    /**
     * Set when the promotion counts as seen before any navigation step is ready, so
     * onFinalJobReady can run that step at once.
     */
    private boolean promotionHasImpression;
    /**
     * Set only on the anonymous-token path, which makes finishActivity open onboarding.
     */
    private boolean firstTimeUser;
    private ImageView bannerImage;
    private ProgressBar progressBar;

    /**
     * Held in one field so onPause can remove the same Runnable instance that onImageLoaded
     * posted.
     */
    final Runnable handleOnPromotionSeen = this::onPromotionSeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch_screen);

        AppUtils.lockOrientation(this);
        initViews();

        checkBuildVersionAndChangeProtocol();

        showLoadingBar();

        // When offline, only the dialog is shown. connectedToNetwork later restarts the token and
        // translation flow, but not the experiments request.
        if (App.isOnline()) {
            getExperiments();
            checkUserTokensAndGetAppTranslations();
        }
        else {
            showNoNetworkDialog();
        }
        trackPageView();

        updateNotificationSettings();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs a pending navigation step when the screen returns. onPause may have removed the
        // impression timer that would otherwise have run it.
        if (finalJob != null) {
            finalJob.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops the pending impression timer while paused. onResume runs any saved navigation step
        // instead.
        handler.removeCallbacks(handleOnPromotionSeen);
    }

    private void initViews() {
        bannerImage = findViewById(R.id.banner_image);
        progressBar = findViewById(R.id.MaterialProgressbarID);
        TextView title = findViewById(R.id.welcomeTitle);
        title.setText(R.string.updating_folders);
        TextView updateTimeText = findViewById(R.id.updateTime);
        updateTimeText.setText(getString(R.string.latest_update, getDifferenceTime()));
    }

    private void showLoadingBar() {
        // Advances the bar by 1 every 50 ms, so it reaches 100 after about 100 × 50 = 5000 ms. It
        // stops early if the activity is finishing or destroyed.
        handler.post(new Runnable() {
            int progressStatus;

            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    if (progressStatus < 100) {
                        progressStatus += 1;
                        progressBar.setProgress(progressStatus);
                        handler.postDelayed(this, 50);
                    }
                }
            }
        });
    }

    @Override
    protected void connectedToNetwork() {
        // Restarts the token check and translation loading once connectivity returns.
        checkUserTokensAndGetAppTranslations();
    }

    private void getExperiments() {
        RequestManager.getExperiments(this, new SimpleNetCallback<ExperimentResponse>() {
            @Override
            public void onSuccess(ExperimentResponse data, int statusCode) {
                ExperimentHelper.handleExperimentResponse(data);
            }
        });
    }

    private void getPromotionInfo() {
        PromotionHandler.getPromotionInfo(bannerImage, new PromotionHandler.Callback() {

            @Override
            public void onImageLoaded() {
                // The impression is counted only after the banner has been visible for
                // PROMOTION_IMPRESSION_TIME.
                handler.postDelayed(handleOnPromotionSeen, PROMOTION_IMPRESSION_TIME);
            }

            @Override
            public void onFailedToLoad() {
                // A banner that fails to load counts as seen immediately, so launch is not held
                // up.
                onPromotionSeen();
            }

            @Override
            public void onClicked(Intent intent) {

                if (intent == null) {
                    return;
                }

                int dataId = intent.getIntExtra("f_data_id", -1);
                int flyerId = intent.getIntExtra(Tag.FLYER_ID, -1);

                // Prefers the f_data_id extra and falls back to the flyer id. The result is -1
                // when both are absent.
                int pageId = dataId == -1 ? flyerId : dataId;
                // Clears every callback on this handler, including the impression timer and the
                // progress animation, before leaving for the promotion target.
                handler.removeCallbacksAndMessages(null);

                ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.SPLASH_SCREEN,
                        pageId);

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Whichever of this and onFinalJobReady happens second triggers navigation.
     */
    private void onPromotionSeen() {
        if (finalJob != null) {
            finalJob.run();
        }
        else {
            promotionHasImpression = true;
        }
    }

    private void initTranslationRequest() {
        // The promotion starts loading on every result. Only freshly fetched translations are
        // persisted, so cached ones are not written back, and the app-properties update follows
        // after 500 ms.
        GetTranslationRequestController.initRequest((fromCache, model) -> {
            getPromotionInfo();
            if (!fromCache) {
                saveTranslationData(model);
            }
            new Handler().postDelayed(this::updateAppPropsAndContinue, 500);
        });
    }

    private void updateAppPropsAndContinue() {
        // When the update completes, finishActivity is handed to onFinalJobReady, which holds it
        // until the promotion has been seen.
        Api.updateAppPropsData(() -> onFinalJobReady(this::finishActivity));
    }

    private void finishActivity() {
        // Checked in order: a first-time user goes to onboarding. A launch with the hasParent
        // extra only reports RESULT_OK to its caller. Otherwise the main screen opens.
        if (firstTimeUser) {
            startActivity(new Intent(this, OnBoardingActivityDialog.class));
        }
        else if (ViewUtil.getBoolean(getIntent(), "hasParent")) {
            setResult(RESULT_OK);
        }
        else {
            startActivity(new Intent(this, MainActivity.class));
        }

        finish();
    }

    /**
     * Counterpart of onPromotionSeen. It runs the step now if the impression already happened,
     * otherwise it stores the step.
     */
    private void onFinalJobReady(Runnable finalJob) {
        if (promotionHasImpression) {
            finalJob.run();
        }
        else {
            this.finalJob = finalJob;
        }
    }


    private void checkBuildVersionAndChangeProtocol() {
        int currentBuildVersion = Build.VERSION.SDK_INT;
        // The security provider update is attempted only on devices below API 22.
        if (currentBuildVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {
            updateAndroidSecurityProvider(this);
        }
    }

    private void saveTranslationData(TranslationResponseModel model) {
        // Translations are kept in three places: as JSON through the Realm helper, as the app-wide
        // model, and as a backup of their map.
        BrabetorAsyncRealm.updateTranslations(new Gson().toJson(model));
        App.getInstance().setTranslationModel(model);
        TranslationsBackup.saveTranslationBackup(model.getMap());
    }

    /**
     * Builds the relative "latest update" label, or the first-open text on first launch. For
     * example, a gap of 3 h 10 min is 11,400,000 ms. That exceeds 3,600,000 ms but not a day, so
     * hour = 3 and the several-hours string is formatted with 3.
     */
    private String getDifferenceTime() {
        String minusUpdateTime = getString(R.string.first_open);
        String minutesAgo = getString(R.string.one_minute_ago);
        String minutesAgoMulti = getString(R.string.several_minutes_ago);
        String hourAgo = getString(R.string.one_hour_ago);
        String hourAgoMulti = getString(R.string.several_hours_ago);
        String dayAgo = getString(R.string.one_day_ago);
        String dayAgoMulti = getString(R.string.several_days_ago);
        String weekAgo = getString(R.string.one_week_ago);
        String weekAgoMulti = getString(R.string.several_weak_ago);
        String monthAgo = getString(R.string.one_month_ago);
        String monthAgoMulti = getString(R.string.several_months_ago);

        Calendar calendar = Calendar.getInstance();
        if (!User.getInstance(this).isFirstLaunched()) {
            try {
                time = SharedPreferencesHelper.getLong(LaunchActivity.this, "save_data_calendar");
                long timeDiff = calendar.getTimeInMillis() - time;

                // The month threshold uses the current month's length. In a 30-day month that is
                // 2,592,000,000 ms, so anything shorter falls through to weeks, days, hours or
                // minutes.
                if (timeDiff > dayOfMonthCount(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH))) {
                    Integer month = (int) (timeDiff / dayOfMonthCount(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)));
                    minusUpdateTime = month <= 1 ? monthAgo : String.format(monthAgoMulti, month);
                }
                else if (timeDiff > 7 * 24 * 60 * 60 * 1000) {
                    Integer week = (int) (timeDiff / (7 * 24 * 60 * 60 * 1000));
                    minusUpdateTime = week <= 1 ? weekAgo : String.format(weekAgoMulti, week);
                }
                else if (timeDiff > 24 * 60 * 60 * 1000) {
                    Integer day = (int) (timeDiff / (24 * 60 * 60 * 1000));
                    minusUpdateTime = day <= 1 ? dayAgo : String.format(dayAgoMulti, day);
                }
                else if (timeDiff > 60 * 60 * 1000) {
                    Integer hour = (int) (timeDiff / (60 * 60 * 1000));
                    minusUpdateTime = hour <= 1 ? hourAgo : String.format(hourAgoMulti, hour);
                }
                else {
                    Integer min = (int) (timeDiff / (60 * 1000));
                    // Gaps of up to one minute, including a zero difference, show the one-minute
                    // text.
                    minusUpdateTime = min <= 1 ? minutesAgo : String.format(minutesAgoMulti, min);
                }
            }
            catch (IllegalStateException illegalStateException) {
                Log.e(LaunchActivity.class.getCanonicalName(), "Illegal state exception", illegalStateException);
                // On this exception the label is left empty.
                minusUpdateTime = "";
            }
        }

        return minusUpdateTime;
    }

    /**
     * Converts a month's day count into milliseconds. Any count other than 28 to 31 is treated as
     * 30 days.
     */
    private long dayOfMonthCount(int days) {
        switch (days) {
            case 31:
                return (31L * 1000 * 24 * 60 * 60);
            case 30:
                return (30L * 1000 * 24 * 60 * 60);
            case 29:
                return (29L * 1000 * 24 * 60 * 60);
            case 28:
                return (28L * 1000 * 24 * 60 * 60);
            default:
                return (30L * 1000 * 24 * 60 * 60);
        }
    }

    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // installIfNeeded updates the security provider through Google Play services. The
            // catches below show the Play services error dialog for the returned status.
            ProviderInstaller.installIfNeeded(this);
        }
        catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
            // Prompt the user to install/update/enable Google Play services.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0).show();
        }
        catch (GooglePlayServicesNotAvailableException e) {
            //Indicates a non-recoverable error.
            Log.e("SecurityException", "Google Play Services not available.");
            GooglePlayServicesUtil.getErrorDialog(e.errorCode, callingActivity, 0).show();
        }
    }

    private void checkUserTokensAndGetAppTranslations() {

        User user = User.getInstance(getApplicationContext());
        // Three cases: a guest without a token fetches an anonymous token, a token that has not
        // expired goes straight to translations, and anything else is refreshed first.
        if (user.isGuestUser() && !user.hasToken()) {
            getAnonymousToken();
            firstTimeUser = true;
        }
        else if (user.hasToken() && !user.isAccessTokenExpired()) {
            initTranslationRequest();
        }
        else {
            // Translations load whether the refresh succeeds or fails.
            NetworkManager.refreshToken(new NetworkCallBack() {
                @Override
                public void onResponse(int statusCode, String err, Object data) {
                    initTranslationRequest();
                }

                @Override
                public void onFailure(String err, int statusCode) {
                    initTranslationRequest();
                }
            }, null);
        }
    }

    private void getAnonymousToken() {
        AuthRequestManager.getAnonymousTokens(new SimpleNetCallback<ModelUserInfo>() {
            @Override
            public void onSuccess(ModelUserInfo data, int statusCode) {
                User.getInstance(getApplicationContext()).updateUserInfo(data);
                initTranslationRequest();
            }

            @Override
            public void onFailure(@Nullable Object err, String errorDetails,int httpCode) {
                // If the anonymous token cannot be obtained, the screen closes without navigating
                // anywhere.
                finish();

            }
        });
    }

    private void trackPageView() {
        // The relaunch flag is used once. It tags the current source as relaunched before the page
        // view is registered, then it is cleared.
        if (App.isAppRelaunched) {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.RELAUNCHED.getStringValue());
        }
        App.isAppRelaunched = false;

        ClickStreamHelper.registerPageView(ClickStreamPage.SPLASH_SCREEN,
                ClickStreamSourceManager.getCurrentClickStreamSource());
        // After the splash page view is recorded, the current source becomes the splash page in
        // its wait section with page id -1. A promotion click later replaces it with the clicked
        // page id.
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.SPLASH_SCREEN,
                -1,
                ClickStreamSourceSection.WAIT.getStringValue());
    }

    private void updateNotificationSettings() {
        boolean showNotifications = NotificationHelper.areNotificationsEnabled();
        // Notifications stay on only if the system allows them and the stored PUSH_NOTIFICATIONS
        // preference is true, which defaults to false.
        showNotifications = showNotifications && SharedPreferencesHelper.getBoolean("PUSH_NOTIFICATIONS", false);
        NotificationHelper.updateNotificationSettings(this, showNotifications);
    }
}
