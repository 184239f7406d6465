/*
 * Three paths lead to onPlaceChosen. The search and distance buttons open child screens with the
 * current settings, and their answers come back through onActivityResult. The auto button goes
 * through LocationHelper, whose result listener gets detected settings or null. onPlaceChosen
 * stores the settings through LocationPresenter, marks the result OK, redraws the views from the
 * presenter and records the click. LocationHelper also needs this screen's activity results and
 * permission answers, so both callbacks forward them to it.
 */
package nl.brabetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamEventGroup;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.helper.AlertDialogHelper;
import nl.brabetor.app.helper.ClickStreamHelper;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.LocationHelper;
import nl.brabetor.app.legacy.LocationPresenter;
import nl.brabetor.app.webservice.translationService.model.Map;

/**
 * The home feed's place screen: shows the current place and changes it through a city search,
 * auto-detection or the distance. Each change is stored at once and makes the result RESULT_OK,
 * so the feed reloads for the new place when this screen closes.
 */
public class LocationActivity extends AppCompatActivity {
    /**
     * Fetched once, when the activity is constructed; every label on this screen reads from it.
     */
    private final Map translations = App.translations();
    private LocationPresenter presenter;
    private LocationHelper locationHelper;
    private TextView cityView;
    private Button distanceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        presenter = new LocationPresenter(this);
        ((TextView) findViewById(R.id.location_title)).setText(translations.MY_LOCATION);
        cityView = findViewById(R.id.location_city);
        distanceButton = findViewById(R.id.location_distance);
        Button searchButton = findViewById(R.id.location_search);
        Button autoButton = findViewById(R.id.location_auto);
        Button closeButton = findViewById(R.id.action_cancel);
        searchButton.setText(translations.onBoardingManualButton());
        autoButton.setText(translations.AUTO_DETECT_LOCATION);
        closeButton.setText(translations.getREADY());

        searchButton.setOnClickListener(v -> startForSettings(SearchCitiesActivity.class, RequestCodes.OPEN_CITIES_LIST));
        distanceButton.setOnClickListener(v -> startForSettings(LocationDistanceActivity.class, RequestCodes.OPEN_LOCATION_DISTANCE));
        // locationHelper is assigned further down in onCreate. This works because the lambda reads
        // the field only when clicked, which can happen only after onCreate has returned.
        autoButton.setOnClickListener(v -> locationHelper.requestAutoLocation());
        closeButton.setOnClickListener(v -> finish());

        // As in the settings: when no place can be detected although permitted, the user is told
        // and the app's default place is used.
        locationHelper = new LocationHelper(this);
        // A null result means nothing was detected. Without location permission that case does
        // nothing here: no message and no change of place.
        locationHelper.setResultListener(settings -> {
            if (settings != null) {
                onPlaceChosen(settings, ClickStreamName.USE_MY_CURRENT_LOCATION, ClickStreamButtonLocation.CITIES_AUTO_DETECT);
            } else if (LocationHelper.hasLocationPermission(this)) {
                AlertDialogHelper.createAndShowAlertDialog(this, translations.AUTO_DETECT_FAILED_TITLE,
                        translations.getAutomaticLocationNotDetected(), null, translations.getREADY(), null, null, true);
                // The default place is stored and recorded exactly like a detected one, as the
                // same auto-detect click.
                onPlaceChosen(LocationHelper.getDefaultLocation(), ClickStreamName.USE_MY_CURRENT_LOCATION, ClickStreamButtonLocation.CITIES_AUTO_DETECT);
            }
        });

        // Fills the views before any change, so the screen opens on the stored place and distance.
        showPlace();

        // The page view goes with the previous source (the home feed's click) before this page
        // becomes the source.
        ClickStreamHelper.registerPageViewEventGroup(ClickStreamName.LOCATION_SCREEN, ClickStreamPage.CITIES, ClickStreamEventGroup.LOCATION_POPUP, ClickStreamSourceManager.getCurrentClickStreamSource());
        ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.CITIES);
    }

    private void startForSettings(Class<?> screen, int requestCode) {
        // The child screen gets the presenter's current settings and answers with them under the
        // same extra key, which onActivityResult reads back.
        startActivityForResult(new Intent(this, screen).putExtra(ModelLocationSettings.TagModelLocationSettings, presenter.getLocationSettings()), requestCode);
    }

    /**
     * @param name the click to record, or null for a change that is not recorded (the distance)
     */
    private void onPlaceChosen(ModelLocationSettings settings, ClickStreamName name, ClickStreamButtonLocation buttonLocation) {
        LocationPresenter.setupLocationData(settings);
        // Without a change the result stays at Android's default, RESULT_CANCELED, so the caller
        // can tell whether anything was changed.
        setResult(RESULT_OK);
        showPlace();
        if (name != null) {
            ClickStreamHelper.registerButtonClickEventGroup(name, ClickStreamPage.CITIES, buttonLocation, ClickStreamEventGroup.LOCATION_POPUP);
        }
    }

    private void showPlace() {
        ModelLocationSettings settings = presenter.getLocationSettings();
        cityView.setText(settings.cityName);
        // For a range of 25 this shows the DISTANCE label followed by ": 25 km".
        distanceButton.setText(translations.DISTANCE + ": " + settings.range + " km");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or a missing intent changes nothing. Request codes other than
        // the two below fall through to LocationHelper only.
        if (resultCode == RESULT_OK && data != null) {
            ModelLocationSettings settings = (ModelLocationSettings) data.getSerializableExtra(ModelLocationSettings.TagModelLocationSettings);
            if (requestCode == RequestCodes.OPEN_CITIES_LIST) {
                onPlaceChosen(settings, ClickStreamName.USE_CITY_LOCATION, ClickStreamButtonLocation.CITIES_MANUAL_LIST);
            } else if (requestCode == RequestCodes.OPEN_LOCATION_DISTANCE) {
                onPlaceChosen(settings, null, null);
            }
        }
        // Forwarded for every request code and result, after this screen's own handling, so
        // results of requests that LocationHelper started reach it.
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets auto-detection go on once the user answers the permission prompt.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
