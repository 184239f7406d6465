package nl.brabetor.app.dataModel.modelExperiment;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The A/B experiments this install takes part in: experiment name → assigned variant.
 */
public class ExperimentResponse {
    @SerializedName("experiments")
    public Map<String, String> experiments;
}
