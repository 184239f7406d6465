package nl.brabetor.app.webservice.translationService;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

import nl.brabetor.app.webservice.translationService.model.Map;

/**
 * Lets Gson build translation Maps with their constructor, so a text missing from the server's
 * answer keeps the value the Map starts with instead of becoming null.
 */
public class TranslationInstanceCreator implements InstanceCreator<Map> {

    @Override
    public Map createInstance(Type type) {
        return new Map();
    }
}
