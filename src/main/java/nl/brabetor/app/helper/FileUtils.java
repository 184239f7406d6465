package nl.brabetor.app.helper;

import com.google.gson.Gson;

public class FileUtils {
    private static final Gson SIMPLE_GSON = new Gson();

    /** A plain Gson, with no custom adapters. */
    public static Gson getSimpleGSON() {
        return SIMPLE_GSON;
    }
}
