/*
 * Runs the location step of onboarding. On create it shows a chooser dialog that the user cannot
 * dismiss with back or an outside touch. From there the user can search for a city by hand, ask
 * LocationHelper to detect the location, or skip the step when location is optional. The manual
 * search dialog shows popular locations, cached after the first successful fetch, until the user
 * types a query. After that it shows search results, and a speech recognizer can fill the query.
 * LocationHelper gets every activity result and permission result, and its listener stores what it
 * detects. A chosen city, a detected location, a default location or a skip each ends in
 * OnBoardingStoresActivity, and this activity finishes.
 */
package nl.brabetor.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Capture;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamEventGroup;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.AppProps;
import nl.brabetor.app.dataModel.LocationPointModel;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.dataModel.modelCityes.Response;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.LocationHelper;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.legacy.LocationPresenter;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.request.CitiesRequestManager;
import nl.brabetor.app.recyclerview.adapter.impl.CityAdapter;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

public class OnBoardingActivityDialog extends AppCompatActivity {

    /**
     * Request code for the speech recognizer launched from the manual dialog's mic button.
     * onActivityResult checks for it before copying the spoken text into the search field.
     */
    public final int SPEECH_RECOGNIZER_CODE = 2;

    private LocationHelper locationHelper;
    /**
     * Non-null only while the manual search dialog is open. Its dismiss listener clears it, so a
     * speech result that arrives after the dialog has closed is ignored.
     */
    private AlertDialog manualCityChooserDialog;

    /**
     * Starts as the presenter's stored settings. The auto-detect listener replaces it with the
     * detected settings, or with the default location, before setChangesAndFinish persists it.
     */
    private ModelLocationSettings modelLocationSettings;
    private LocationPresenter presenter;
    private TranslationResponseModel translation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        translation = App.getInstance().getTranslationModel();

        presenter = new LocationPresenter(this);
        modelLocationSettings = presenter.getLocationSettings();
        // The chooser opens before locationHelper is assigned below. This works because only the
        // auto button's click listener reads locationHelper, and that listener cannot run until
        // onCreate has returned.
        showLocationChooserStep();

        locationHelper = new LocationHelper(this);

        // A null result with permission granted falls back to the default location. A null result
        // without permission does nothing, and the chooser stays open because the auto branch
        // never dismisses it. The click event below is still logged for every result.
        locationHelper.setResultListener(detectedSettings -> {
            if (detectedSettings == null) {
                if (LocationHelper.hasLocationPermission(this)) {
                    modelLocationSettings = LocationHelper.getDefaultLocation();
                    // The default settings go through the static setupLocationData first.
                    // setChangesAndFinish then also hands them to the presenter's first-launch
                    // setup.
                    LocationPresenter.setupLocationData(modelLocationSettings);
                    setChangesAndFinish();
                }
            } else {
                modelLocationSettings = detectedSettings;
                setChangesAndFinish();
            }
            ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.USE_MY_CURRENT_LOCATION, ClickStreamPage.ONBOARDING, ClickStreamButtonLocation.ONBOARDING_AUTO_DETECT, ClickStreamEventGroup.LOCATION_POPUP);
        });
        ClickStreamHelper.registerImpression(ClickStreamName.LOCATION_POPUP, ClickStreamPage.ONBOARDING, ClickStreamEventGroup.LOCATION_POPUP);
        // The page view records the source that was current when this screen was reached. The
        // current source is switched to ONBOARDING only afterwards, so swapping these two lines
        // would log onboarding as its own source.
        ClickStreamHelper.registerPageView(ClickStreamPage.ONBOARDING, ClickStreamSourceManager.getCurrentClickStreamSource());
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.ONBOARDING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All five conditions must hold. A speech result is used only if the manual dialog is
        // still showing, the recognizer returned RESULT_OK and the result carries data.
        if (requestCode == SPEECH_RECOGNIZER_CODE && manualCityChooserDialog != null && manualCityChooserDialog.isShowing() &&
                resultCode == RESULT_OK && data != null) {
            List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!Utility.isEmpty(result)) {
                EditText query_edt = manualCityChooserDialog.findViewById(R.id.loc_search);
                // Takes the recognizer's first match. setText fires the query TextWatcher, so this
                // starts a city search as if the user had typed it.
                query_edt.setText(result.get(0));
            }
        }
        // Every result reaches the helper, including the speech result handled above, so the
        // helper must ignore request codes it does not own.
        if (locationHelper != null) {
            locationHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationHelper != null) {
            locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showLocationChooserStep() {
        // Without a translation model no chooser is shown and nothing on this screen leads onward.
        if (translation == null)
            return;

        View v = LayoutInflater.from(this).inflate(R.layout.onboard_location_choose, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.RoundedCornersDialog).setView(v).create();
        final Button manual_btn = v.findViewById(R.id.loc_manual);
        final Button auto_btn = v.findViewById(R.id.loc_auto);
        final Button cancel_btn = v.findViewById(R.id.action_cancel);
        ((TextView) v.findViewById(R.id.loc_choose_title)).setText(translation.getMap().onBoardingLocationTitle());
        ((TextView) v.findViewById(R.id.loc_choose_msg)).setText(translation.getMap().onBoardingLocationMsg());
        manual_btn.setText(translation.getMap().onBoardingManualButton());
        auto_btn.setText(translation.getMap().onBoardingAutoButton());
        // One listener serves all three buttons and tells them apart by view identity. The manual
        // button closes this dialog before the search dialog opens. The auto button leaves it open
        // while detection runs. Cancel logs the close and skips to the stores screen without
        // saving a location.
        View.OnClickListener l = v1 -> {
            if (v1 == manual_btn) {
                dialog.dismiss();
                showManualLocationChooser();
            } else if (v1 == auto_btn) {
                locationHelper.requestAutoLocation();
            } else {
                ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.CLOSE_POPUP, ClickStreamPage.ONBOARDING, ClickStreamButtonLocation.ONBOARDING_CANCEL, ClickStreamEventGroup.LOCATION_POPUP);
                dialog.dismiss();
                goToNextActivity();
            }
        };
        manual_btn.setOnClickListener(l);
        auto_btn.setOnClickListener(l);
        cancel_btn.setOnClickListener(l);
        // Cancel is offered only when location is optional. When location is mandatory it is
        // hidden, and the user must choose manually or by detection.
        if (!AppProps.locationIsMandatory()) {
            cancel_btn.setVisibility(View.VISIBLE);
            cancel_btn.setText(translation.getMap().onBoardingCancelButton());
            cancel_btn.setOnClickListener(l);
        } else
            cancel_btn.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showManualLocationChooser() {
        if (translation == null)
            return;

        View v = LayoutInflater.from(this).inflate(R.layout.onboard_manual_search, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.RoundedCornersDialog).setView(v).create();
        final EditText query_edt = v.findViewById(R.id.loc_search);
        final RecyclerView locations_list = v.findViewById(R.id.locations_list);
        final Button cancel_btn = v.findViewById(R.id.action_cancel);
        final TextView popularTitle = v.findViewById(R.id.onboard_popular_title);
        query_edt.setHint(translation.getMap().SEARCH_PLACEHOLDER);
        popularTitle.setText(translation.getMap().onBoardingPopularLocations());

        locations_list.setLayoutManager(new LinearLayoutManager(this));
        // Picking a city builds fresh settings from that item. A city without GPS coordinates gets
        // the app's default latitude and longitude. The settings are saved straight to
        // SettingsLocation rather than through the presenter, and onboarding moves on.
        CityAdapter adapter = new CityAdapter(this, item -> {
            ModelLocationSettings settings = new ModelLocationSettings();
            settings.cityName = item.getName();
            settings.slug = item.getSlug();
            settings.selectType = SettingsLocation.SELECTION_TYPE_FROM_LIST;
            settings.province = item.getProvince();
            if (item.getGps() != null)
                settings.latLon = new LocationPointModel(item.getGps().getLat(), item.getGps().getLon());
            else
                settings.latLon = new LocationPointModel(Api.appProps.getDefaultLatitude(), Api.appProps.getDefaultLongitude());

            SettingsLocation.getInstance(App.getAppContext()).saveLocationSettings(settings);
            ClickStreamHelper.registerButtonClickEventGroup(ClickStreamName.USE_CITY_LOCATION, ClickStreamPage.ONBOARDING, ClickStreamButtonLocation.ONBOARDING_MANUAL_CHOOSE, ClickStreamEventGroup.LOCATION_POPUP);
            dialog.dismiss();
            goToNextActivity();
        }, R.layout.card_city_onboarding);
        locations_list.setAdapter(adapter);
        // Holds the popular-locations response once it has arrived, so clearing the query later
        // refills the list without a new request.
        Capture<Response> popularLocationsHolder = new Capture<>();
        // With a cached response this only shows the title and refills the adapter. Without one it
        // requests the list, so every run before the first response arrives sends another request.
        Runnable popularLoader = () -> {
            if (popularLocationsHolder.get() != null) {
                popularTitle.setVisibility(View.VISIBLE);
                adapter.update(popularLocationsHolder.get(), null);
            } else
                CitiesRequestManager.getInstance().getPopularLocations(this, new SimpleNetCallback<Response>() {
                    @Override
                    public void onSuccess(Response response, int netStatus) {
                        popularTitle.setVisibility(View.VISIBLE);
                        popularLocationsHolder.set(response);
                        adapter.update(response, null);
                    }
                });
        };
        popularLoader.run();
        query_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke captures its own query. The result callback compares this query
                // with the current text, which lets an answer for an older query be dropped.
                final String query = charSequence.toString();
                // An empty or whitespace-only query, such as "   ", brings back the popular list
                // instead of searching.
                if (query.trim().length() == 0)
                    popularLoader.run();
                else
                    CitiesRequestManager.getInstance().getCitySearchResults(OnBoardingActivityDialog.this, query, 0, new SimpleNetCallback<Response>() {
                        @Override
                        public void onSuccess(Response response, int netStatus) {
                            // Ignore results for a query the user has already changed
                            if (query.equals(query_edt.getText().toString())) {
                                // Search results replace the popular list, so the popular heading
                                // is hidden.
                                popularTitle.setVisibility(View.GONE);
                                adapter.update(response, null);
                            }
                        }
                    });
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        cancel_btn.setText(translation.getMap().onBoardingCancelButton());
        // Cancel in the search dialog goes back to the first chooser instead of leaving
        // onboarding.
        cancel_btn.setOnClickListener(v1 -> {
            dialog.dismiss();
            showLocationChooserStep();
        });
        v.findViewById(R.id.action_mic).setOnClickListener(v1 -> AppUtils.displaySpeechRecognizer(OnBoardingActivityDialog.this, SPEECH_RECOGNIZER_CODE));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Stored so that onActivityResult can find this dialog's search field for speech input.
        manualCityChooserDialog = dialog;
        dialog.setOnDismissListener(dialogInterface -> manualCityChooserDialog = null);
        dialog.show();
    }

    private void setChangesAndFinish() {
        // The presenter stores the chosen settings as first-launch location data before the next
        // screen starts.
        presenter.setupLocationDataForFirstLaunched(modelLocationSettings);
        goToNextActivity();
    }

    private void goToNextActivity() {
        // Every way out of this step ends here. Finishing removes this activity, so back from the
        // stores screen does not return to it.
        startActivity(new Intent(this, OnBoardingStoresActivity.class));
        finish();
    }

}
