package nl.brabetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelLocationSettings;

/**
 * Picks the search range. Takes the current ModelLocationSettings under
 * ModelLocationSettings.TagModelLocationSettings and returns them, with only the range changed,
 * under the same key with RESULT_OK as soon as a range is picked.
 */
public class LocationDistanceActivity extends AppCompatActivity {
    /**
     * The ranges offered, in km.
     */
    private static final int[] RANGES = {5, 10, 25, 50, 100};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_distance);

        ModelLocationSettings settings = (ModelLocationSettings) getIntent().getSerializableExtra(ModelLocationSettings.TagModelLocationSettings);
        ((TextView) findViewById(R.id.location_title)).setText(App.translations().DISTANCE);

        RadioGroup options = findViewById(R.id.distance_options);
        for (int range : RANGES) {
            RadioButton button = new RadioButton(this);
            // The range doubles as the button's id, so the checked id is the range.
            button.setId(range);
            button.setText(range + " km");
            options.addView(button);
        }
        if (settings.range != null) {
            options.check(settings.range);
        }
        options.setOnCheckedChangeListener((group, range) -> {
            settings.range = range;
            setResult(RESULT_OK, new Intent().putExtra(ModelLocationSettings.TagModelLocationSettings, settings));
            finish();
        });
    }
}
