package app.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Base of the app's JSON models. Only fields marked with gson's Expose are read and written,
 * unless a call says otherwise.
 */
public class JsonModel {

    private static Gson gson(boolean exposedOnly) {
        GsonBuilder builder = new GsonBuilder();
        if (exposedOnly) {
            builder.excludeFieldsWithoutExposeAnnotation();
        }
        return builder.create();
    }

    /**
     * Null when the text is not JSON of that model.
     */
    public static <T> T createFromJsonString(String json, Class<T> classOfT, boolean exposedOnly) {
        if (json == null) {
            return null;
        }
        try {
            return gson(exposedOnly).fromJson(json, classOfT);
        } catch (JsonParseException e) {
            Logger.verboseWithException("createFromJsonString", e);
            return null;
        }
    }

    public static <T> T createFromJsonString(String json, Class<T> classOfT) {
        return createFromJsonString(json, classOfT, true);
    }

    /**
     * Null when the file is missing or is not JSON of that model.
     */
    public static <T> T createFromFile(String path, Class<T> classOfT) {
        try (Reader reader = new FileReader(path)) {
            return gson(true).fromJson(reader, classOfT);
        } catch (IOException | JsonParseException e) {
            Logger.verboseWithException("createFromFile " + path, e);
            return null;
        }
    }

    public String createJsonString(boolean exposedOnly) {
        return gson(exposedOnly).toJson(this);
    }

    public String createJsonString() {
        return createJsonString(true);
    }
}
