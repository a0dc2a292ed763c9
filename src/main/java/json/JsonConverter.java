package json;

import com.google.gson.Gson;

/**
 * Reads JSON into plain holders. It hands the work to Gson, so JSON keys are the Java field names.
 */
public class JsonConverter {
    private final Gson mGson = new Gson();

    public JsonConverter() {
    }

    /**
     * A null or empty string gives null.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
