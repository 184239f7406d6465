/*
 * The list first shows the popular cities. After that, each text change either shows them again
 * (for an empty or blank query) or sends a search for the text as typed. A search reply replaces
 * the list only while the field still holds the query it was sent for. popularCities is shared by
 * showPopularCities and its own reply, and it caches the first reply. popularTitle is visible only
 * while the popular list is shown. A speech result is written into the field, so it goes through
 * the same text watcher. Picking a city fills the settings and ends the screen.
 */
package nl.brabetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.LocationPointModel;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.dataModel.modelCityes.Response;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.request.CitiesRequestManager;
import nl.brabetor.app.recyclerview.adapter.impl.CityAdapter;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.webservice.translationService.model.Map;

/**
 * Picks a city: the popular cities, or the hits for the typed (or spoken) query. Takes the current
 * ModelLocationSettings under ModelLocationSettings.TagModelLocationSettings and returns them with
 * the picked city as a list selection under the same key, with RESULT_OK.
 */
public class SearchCitiesActivity extends AppCompatActivity {
    /**
     * Matches the speech recognizer's answer in onActivityResult.
     */
    private static final int SPEECH_RECOGNIZER_CODE = 2;

    private EditText searchField;
    private TextView popularTitle;
    private CityAdapter adapter;
    private Response popularCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboard_manual_search);

        // The city click changes this instance's fields and sends it back as the result.
        ModelLocationSettings settings = (ModelLocationSettings) getIntent().getSerializableExtra(ModelLocationSettings.TagModelLocationSettings);
        Map translations = App.translations();
        searchField = findViewById(R.id.loc_search);
        popularTitle = findViewById(R.id.onboard_popular_title);
        Button cancel = findViewById(R.id.action_cancel);
        searchField.setHint(translations.SEARCH_PLACEHOLDER);
        popularTitle.setText(translations.onBoardingPopularLocations());
        cancel.setText(translations.getCANCEL());
        cancel.setOnClickListener(v -> finish());
        findViewById(R.id.action_mic).setOnClickListener(v -> AppUtils.displaySpeechRecognizer(this, SPEECH_RECOGNIZER_CODE));

        RecyclerView list = findViewById(R.id.locations_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A city without gps gets the app's default point, as in onboarding.
        adapter = new CityAdapter(this, city -> {
            settings.cityName = city.getName();
            settings.slug = city.getSlug();
            settings.province = city.getProvince();
            settings.selectType = SettingsLocation.SELECTION_TYPE_FROM_LIST;
            // For example, a city whose getGps() is null gets Api.appProps' default latitude and
            // longitude instead of its own point.
            settings.latLon = city.getGps() != null
                    ? new LocationPointModel(city.getGps().getLat(), city.getGps().getLon())
                    : new LocationPointModel(Api.appProps.getDefaultLatitude(), Api.appProps.getDefaultLongitude());
            setResult(RESULT_OK, new Intent().putExtra(ModelLocationSettings.TagModelLocationSettings, settings));
            finish();
        }, R.layout.card_city_onboarding);
        list.setAdapter(adapter);

        // Runs before the watcher is attached, so filling the first list does not start a search.
        showPopularCities();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                // A blank query such as "  " counts as empty. Any other text, e.g. " ams", is sent
                // untrimmed and is compared untrimmed when the reply arrives.
                if (query.trim().isEmpty()) {
                    showPopularCities();
                } else {
                    // One request goes out for each text change. Earlier requests are not
                    // cancelled; their replies are dropped by the check below.
                    CitiesRequestManager.getInstance().getCitySearchResults(SearchCitiesActivity.this, query, 0, new SimpleNetCallback<Response>() {
                        @Override
                        public void onSuccess(Response response, int statusCode) {
                            // A reply for a query the user has changed since is dropped.
                            if (query.equals(searchField.getText().toString())) {
                                // Hides the popular heading because the list now holds search
                                // hits.
                                popularTitle.setVisibility(View.GONE);
                                adapter.update(response, null);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The popular cities are requested once and then kept.
     */
    private void showPopularCities() {
        // Once cached, the popular list is shown without a new request.
        if (popularCities != null) {
            popularTitle.setVisibility(View.VISIBLE);
            adapter.update(popularCities, null);
        } else {
            // Until the first reply arrives, each empty-query call sends another request, because
            // the cache is still null.
            CitiesRequestManager.getInstance().getPopularLocations(this, new SimpleNetCallback<Response>() {
                @Override
                public void onSuccess(Response response, int statusCode) {
                    popularCities = response;
                    // If the user has typed since, the reply is only cached. The nested call finds
                    // it cached and takes the first branch.
                    if (searchField.getText().toString().trim().isEmpty()) {
                        showPopularCities();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recognizer's top match becomes the query, which starts a search.
        if (requestCode == SPEECH_RECOGNIZER_CODE && resultCode == RESULT_OK && data != null) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!Utility.isEmpty(results)) {
                // Setting the text fires onTextChanged, which starts the search for the spoken
                // words.
                searchField.setText(results.get(0));
            }
        }
    }
}
