/*
 * Shows and handles a settings screen listing location, notification and account-removal rows, all
 * built by one adapter whose click and toggle callbacks drive the rest of the class. Location
 * picks go through other activities by request code, or through the host activity's location
 * helper, and every result ends up in LocationPresenter. Notification toggles write a
 * shared-preference flag, then either sync the choice to the server or walk the user through the
 * system permission and settings screens. A hasChange flag records a city change or account
 * deletion during the view's life and is published to an activity-scoped view model when the view
 * is destroyed.
 */
package nl.brabetor.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.LocationDistanceActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.SearchCitiesActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamEventGroup;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.dataModel.NotificationSetting;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.helper.AlertDialogHelper;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.LocationHelper;
import nl.brabetor.app.helper.NotificationHelper;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.legacy.LocationPresenter;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.UserSetting;
import nl.brabetor.app.recyclerview.adapter.impl.UserSettingsAdapter;
import nl.brabetor.app.recyclerview.decoration.SectionItemsDecoration;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.viewmodel.ChangeViewModel;

public class UserSettingsFragment extends BaseTabFragment {

    /**
     * Request code for the Android 13 notification permission prompt; onRequestPermissionsResult
     * reacts only to this value.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 10;

    private RecyclerView rv;
    /**
     * Set when the stored city name changes or the account is deleted; read once in onDestroyView
     * so observers learn that user data changed.
     */
    private boolean hasChange;
    /**
     * Null until onViewCreated runs, which is why onResume and invalidateNotificationButton check
     * it before use.
     */
    private UserSettingsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rv = view.findViewById(R.id.rv);
        // Rows appear in the order added, with each header string starting a new section that
        // SectionItemsDecoration can separate visually.
        adapter = new UserSettingsAdapter();
        adapter.add(UserSetting.MY_LOCATION);
        adapter.add(UserSetting.LOCATION_AUTO_DETECT);
        adapter.addHeader(App.translations().NOTIFICATIONS_AND_MESSAGES);
        adapter.add(UserSetting.NOTIFICATIONS);
        adapter.addHeader(App.translations().DATA);
        adapter.add(UserSetting.REMOVE_ACCOUNT);

        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        rv.addItemDecoration(new SectionItemsDecoration());

        adapter.setItemClickListener(new UserSettingsAdapter.ItemActionListener() {
            @Override
            public void onItemCheckedChanged(UserSetting setting, boolean isChecked) {
                switch (setting) {
                    case NOTIFICATIONS:
                        // The flag is written before any check, so it keeps the toggled value
                        // while the permission flow runs; the dialog's cancel paths reset it to
                        // false.
                        SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", isChecked);
                        // Only when both app-level notifications and the channel with id
                        // "channel1" are on is the choice sent to the server; otherwise the user
                        // is sent through the permission or settings flow first.
                        if (NotificationHelper.isNotificationEnabled() && NotificationHelper.isNotificationChannel1Enabled()) {
                            changeNotificationSetting(isChecked);
                        } else {
                            enableInternalNotificationFlow(getActivity());
                        }
                        break;
                }
            }

            @Override
            public void onItemClick(UserSetting setting) {
                // Clicks can arrive while the fragment is detaching; starting activities or
                // dialogs then would have no live host.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                switch (setting) {
                    case MY_LOCATION:
                        // The current location is passed as a serialized snapshot; the picked
                        // result returns through onActivityResult under the same request code.
                        startActivityForResult(
                                new Intent(getActivity(), SearchCitiesActivity.class)
                                        .putExtra(ModelLocationSettings.TagModelLocationSettings, getLocationSettings()),
                                RequestCodes.OPEN_CITIES_LIST
                        );
                        break;
                    case LOCATION_AUTO_DETECT:
                        // Auto-detect needs the locationHelper owned by MainActivity; any other
                        // host skips detection and falls back to the default location.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).locationHelper.setResultListener(settings -> {
                                if (getActivity() == null || getActivity().isFinishing())
                                    return;

                                ((MainActivity) getActivity()).locationHelper.setResultListener(null);
                                // Refreshed before the outcome is handled so rows redraw even when
                                // detection failed without permission and nothing else happens.
                                adapter.notifyDataSetChanged();

                                if (settings != null) {
                                    setLocationData(settings);
                                    ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.USE_MY_CURRENT_LOCATION, ClickStreamPage.SETTINGS, ClickStreamButtonLocation.CITIES_AUTO_DETECT, ClickStreamEventGroup.LOCATION_POPUP);
                                } else if (LocationHelper.hasLocationPermission(getActivity())){
                                    AlertDialogHelper.createAndShowAlertDialog(getActivity(), App.translations().AUTO_DETECT_FAILED_TITLE,
                                            App.translations().getAutomaticLocationNotDetected(),
                                            null, App.translations().getREADY(), null, null,true);

                                    // The default location goes straight to LocationPresenter
                                    // rather than through setLocationData, so this path never sets
                                    // hasChange.
                                    LocationPresenter.setupLocationData(LocationHelper.getDefaultLocation());
                                    ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.USE_MY_CURRENT_LOCATION, ClickStreamPage.SETTINGS, ClickStreamButtonLocation.CITIES_AUTO_DETECT, ClickStreamEventGroup.LOCATION_POPUP);
                                }
                            });
                            ((MainActivity) getActivity()).locationHelper.requestAutoLocation();
                        } else {
                            LocationPresenter.setupLocationData(LocationHelper.getDefaultLocation());
                            ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.USE_MY_CURRENT_LOCATION, ClickStreamPage.SETTINGS, ClickStreamButtonLocation.CITIES_AUTO_DETECT, ClickStreamEventGroup.LOCATION_POPUP);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case DISTANCE:
                        startActivityForResult(
                                new Intent(getActivity(), LocationDistanceActivity.class)
                                        .putExtra(ModelLocationSettings.TagModelLocationSettings, getLocationSettings()),
                                RequestCodes.OPEN_LOCATION_DISTANCE
                        );
                        break;
                    case REMOVE_ACCOUNT:
                        AlertDialogHelper.createAndShowAlertDialog(getActivity(), App.translations().DELETE_ACCOUNT_TITLE,
                                App.translations().DELETE_ACCOUNT_MESSAGE, App.translations().getCANCEL(),
                                App.translations().getDELETE(), null, v -> {
                                    // wrap(...) comes from the base fragment; the dialog's
                                    // positive action only starts the server call, and the outcome
                                    // is handled in onSuccess.
                                    RequestManager.deleteUser(getActivity(), wrap(new SimpleNetCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean result, int httpCode) {
                                            // A true result marks the change and leaves the
                                            // screen, which triggers onDestroyView to publish it;
                                            // false finishes the whole host activity instead.
                                            if (result) {
                                                hasChange = true;
                                                onNavigationUp();
                                            } else {
                                                getActivity().finish();
                                            }
                                        }
                                    }));
                                }, true);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page view is recorded only when ClickStreamHelper reports it should be, so returning
        // to this screen need not count again.
        if (ClickStreamHelper.shouldTrackPageView(ClickStreamPage.SETTINGS)) {
            trackPageView();
        }

        if (adapter != null) {
            // Each resume pushes the effective state to the server: with the preference true but
            // system notifications off, updatedNotificationSettings returns false and false is
            // sent.
            changeNotificationSetting(updatedNotificationSettings());
            adapter.notifyDataSetChanged();
        }
    }

    private void changeNotificationSetting(boolean isChecked) {
        // Once the server accepts the change, the toggle is redrawn from local state rather than
        // from the returned NotificationSetting.
        RequestManager.changeNotificationSetting(getActivity(), isChecked, wrap(new SimpleNetCallback<NotificationSetting>() {
            @Override
            public void onSuccess(NotificationSetting result, int httpCode) {
                invalidateNotificationButton();
            }
        }));
    }

    /**
     * True only when the user preference (default false) and the system-level notification switch
     * are both on.
     */
    private boolean updatedNotificationSettings() {
        return SharedPreferencesHelper.getBoolean("PUSH_NOTIFICATIONS", false)
                && NotificationHelper.areNotificationsEnabled();
    }

    private void invalidateNotificationButton() {
        if (adapter != null) {
            adapter.setNotificationEnabled(updatedNotificationSettings());
        }
    }

    private void enableInternalNotificationFlow(Activity activity) {
        // Android 13 added the runtime POST_NOTIFICATIONS permission, so only from that level is
        // the permission itself checked before any dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                // When a rationale is due, the system prompt is requested directly; the result
                // arrives in onRequestPermissionsResult under NOTIFICATION_REQUEST_CODE.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    //At the next opening of alert, it means that the user rejected this permission:
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST_CODE);

                } else {

                    // Without a rationale the system prompt may not show, so an in-app dialog
                    // explains the need and offers a path into system settings.
                    AlertDialogHelper.createAndShowAlertDialog(activity, App.translations().PUSH_NOTIFICATION_PERMISSION,
                            App.translations().PUSH_NOTIFICATION_GRANT_PERMISSION_MESSAGE,
                            App.translations().getCANCEL(),
                            App.translations().getACCEPT(),
                            // cancel clicked
                            view -> {
                                // Declining resets the preference written by the toggle and
                                // redraws the switch so it shows off again.
                                SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", false);
                                invalidateNotificationButton();
                            },
                            // accept clicked
                            view -> {
                                // If app notifications are on but the channel is off, the channel
                                // page is enough; every other case opens the app's notification
                                // settings.
                                if (!NotificationHelper.isNotificationChannel1Enabled() && NotificationHelper.isNotificationEnabled()){
                                    openNotificationChannel1Screen();
                                }else{
                                    openNotificationSettingsScreen();
                                }
                            }, true).setOnCancelListener(dialog -> {
                        SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", false);
                        invalidateNotificationButton();
                    });
                }
            } else {
                // Permission is already granted here, so the problem is a disabled channel or
                // app-level switch; accept opens whichever settings page fixes it, channel first.
                AlertDialogHelper.createAndShowAlertDialog(activity, App.translations().PUSH_NOTIFICATION_PERMISSION,
                        App.translations().PUSH_NOTIFICATION_GRANT_PERMISSION_MESSAGE,
                        App.translations().getCANCEL(),
                        App.translations().getACCEPT(),
                        // cancel clicked
                        view -> {
                            SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", false);
                            invalidateNotificationButton();
                        },
                        // accept clicked
                        view -> {
                            if (!NotificationHelper.isNotificationChannel1Enabled()){
                                openNotificationChannel1Screen();
                            }else if(!NotificationHelper.isNotificationEnabled()){
                                openNotificationSettingsScreen();
                            }
                        }, true).setOnCancelListener(dialog -> {
                    SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", false);
                    invalidateNotificationButton();
                });
            }
        } else {
            // Below Android 13 there is no runtime permission, so the same dialog is shown and
            // only system settings can re-enable notifications.
            AlertDialogHelper.createAndShowAlertDialog(activity, App.translations().PUSH_NOTIFICATION_PERMISSION,
                    App.translations().PUSH_NOTIFICATION_GRANT_PERMISSION_MESSAGE,
                    App.translations().getCANCEL(),
                    App.translations().getACCEPT(),
                    // cancel clicked
                    view -> {
                        SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", false);
                        invalidateNotificationButton();
                    },
                    // accept clicked
                    view -> {
                        if (!NotificationHelper.isNotificationChannel1Enabled()){
                            openNotificationChannel1Screen();
                        }else if(!NotificationHelper.isNotificationEnabled()){
                            openNotificationSettingsScreen();
                        }
                    }, true).setOnCancelListener(dialog -> {
                SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", false);
                invalidateNotificationButton();
            });
        }
    }

    /**
     * The channel page needs the package name and the channel id; it exists only from Android 8,
     * so on older versions this method does nothing.
     */
    private void openNotificationChannel1Screen(){
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "channel1");
            startActivity(intent);
        }
    }

    private void openNotificationSettingsScreen(){
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // From Android 8 the app notification page is opened directly; older versions fall back to
        // the general app details page, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent()
                    .setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            //IF Permission accepted for android 13
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With permission granted but the channel still off, the preference is not set
                // here; the next onResume syncs whatever state the user leaves the channel in.
                if (!NotificationHelper.isNotificationChannel1Enabled()){
                    openNotificationChannel1Screen();
                }else{
                    SharedPreferencesHelper.putBoolean("PUSH_NOTIFICATIONS", true);
                    invalidateNotificationButton();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the stored location untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Both pickers return the model under the same extra key, so one branch applies either
            // result; only the city list also logs a click event.
            if (requestCode == RequestCodes.OPEN_CITIES_LIST || requestCode == RequestCodes.OPEN_LOCATION_DISTANCE) {
                ModelLocationSettings model = (ModelLocationSettings) data.getSerializableExtra(ModelLocationSettings.TagModelLocationSettings);
                if (model != null) {
                    setLocationData(model);
                }
            }
            if (requestCode == RequestCodes.OPEN_CITIES_LIST) {
                ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.USE_CITY_LOCATION, ClickStreamPage.SETTINGS, ClickStreamButtonLocation.CITIES_MANUAL_LIST, ClickStreamEventGroup.LOCATION_POPUP);
            }
        }
    }

    /**
     * Captures the city name before applying the model so a real change can be detected; for
     * example, a new range with the same city leaves hasChange false.
     */
    private void setLocationData(ModelLocationSettings model) {
        String cityName = SettingsLocation.cityName();
        LocationPresenter.setupLocationData(model);
        if (!cityName.equals(SettingsLocation.cityName()))
            hasChange = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view model is scoped to the activity, so the value survives this fragment and
        // reaches whichever screen observes user changes.
        if (hasChange && getActivity() != null) {
            new ViewModelProvider(getActivity())
                    .get(ChangeViewModel.class)
                    .getUserChangedViewModel().setValue(true);
        }
    }

    @Override
    protected void configureNavBar(View view) {
        super.configureNavBar(view);

        TextView title = view.findViewById(R.id.nav_title);
        if (title != null) {
            title.setText(App.translations().SETTINGS_AND_NOTIFICATIONS);
        }
    }

    /**
     * Builds a fresh snapshot of the stored location from the SettingsLocation singleton for the
     * picker activities; edits to it do not touch stored settings.
     */
    public ModelLocationSettings getLocationSettings() {
        Context c = App.context();
        ModelLocationSettings m = new ModelLocationSettings();
        m.cityName = SettingsLocation.getInstance(c).getCityName();
        m.province = SettingsLocation.getInstance(c).getProvince();
        m.slug = SettingsLocation.getInstance(c).getSlug();
        m.selectType = SettingsLocation.getInstance(c).getLocationSelectionType();
        m.range = SettingsLocation.getInstance(c).getRange();
        m.latLon = SettingsLocation.getInstance(c).getLatLon();
        return m;
    }

    private void trackPageView() {
        // The page view is logged with the source of the previous screen before the source is
        // replaced; reversing the order would record this screen as its own source.
        ClickStreamHelper.registerPageViewEventGroup(ClickStreamName.SETTINGS_SCREEN, ClickStreamPage.SETTINGS, ClickStreamEventGroup.LOCATION_POPUP, ClickStreamSourceManager.getCurrentClickStreamSource());
        //Overwrite source for all other screens
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.SETTINGS);
    }

}
