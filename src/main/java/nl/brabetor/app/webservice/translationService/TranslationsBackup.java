package nl.brabetor.app.webservice.translationService;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import nl.brabetor.app.application.App;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.webservice.translationService.model.Map;

/**
 * The last complete set of translations from the server, kept in preferences apart from the
 * Realm cache. A cached set that lacks some texts (e.g. saved by an older version) gets them from
 * here.
 */
public class TranslationsBackup {
    private static final String KEY = "translations_backup";

    public static void saveTranslationBackup(Map map) {
        preferences().edit().putString(KEY, NetworkManager.gson.toJson(map)).apply();
    }

    /** Sets every null text of map to its value in the backup, when there is one. */
    public static void replaceNullFields(Map map) {
        Map backup = NetworkManager.gson.fromJson(preferences().getString(KEY, "null"), Map.class);
        if (map == null || backup == null) return;
        for (Field field : Map.class.getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                if (field.get(map) == null) field.set(map, field.get(backup));
            } catch (IllegalAccessException e) {
                Log.w("TranslationsBackup", field.getName(), e);
            }
        }
    }

    private static SharedPreferences preferences() {
        return App.context().getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }
}
