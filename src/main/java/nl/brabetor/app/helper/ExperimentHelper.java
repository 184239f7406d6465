package nl.brabetor.app.helper;

import android.content.Context;

import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.modelExperiment.ExperimentResponse;
import nl.brabetor.app.network.manager.NetworkManager;

/**
 * Keeps the experiment (A/B) assignments the server gave this install.
 */
public class ExperimentHelper {
    private static final String KEY = "experiments";

    /** Replaces the stored assignments with the latest answer. */
    public static void handleExperimentResponse(ExperimentResponse response) {
        App.context().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
                .putString(KEY, NetworkManager.gson.toJson(response)).apply();
    }
}
