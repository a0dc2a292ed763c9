// Stand-in for an obfuscated outside class (o.e_2): Gson under another name; h hands on to
// Gson.fromJson.
package o;

import com.google.gson.Gson;

public class e_2 {
    public <T> T h(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
}
