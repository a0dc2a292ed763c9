/*
 * Looks up the current weather for a latitude/longitude pair over HTTP and reports the result
 * through a Callback on the main thread. The constructor starts a worker thread that builds the
 * query URL, calls the weather service synchronously and parses the JSON reply. The parsed fields
 * are packed into a Bundle and sent through a main-looper Handler. That Handler is the only place
 * the callback is invoked.
 */
package org.lh2015.flutter.plugin.flutter_meeting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lh2015.flutter.plugin.flutter_meeting.utils.Callback;

public class Weather {

    /**
     * May be null; the handler then drops the result.
     */
    private final Callback mCallback;
    /**
     * Bound to the main looper, so the callback always runs on the UI thread, whatever thread sent
     * the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // What 0 is the only message this class sends. The bundle also holds "code" and
            // "name", but only text and temperature are passed to the callback.
            if (msg.what == 0) {
                Bundle data = (Bundle) msg.obj;
                if (Weather.this.mCallback != null)
                    Weather.this.mCallback.invoke(data.getString("text"), data.getString("temperature"));

                // Returning false lets Handler.handleMessage run as well; other message codes are
                // reported as handled and otherwise ignored.
                return false;
            }

            return true;
        }
    });

    // Fetches the current weather on a background thread and posts the result to the main thread.
    Weather(Callback callback, String latitude, String longitude) {
        mCallback = callback;
        new Thread(() -> {
            OkHttpClient httpClient = new OkHttpClient();
            // The "weather.url" system property points the query at another server.
            String accessUrl = System.getProperty("weather.url", "https://api.seniverse.com/v3/weather/now.json") + "?key=";
            String apiKey = "YOUR_SENIVERSE_API_KEY";
            String locationParameter = "&location=";
            // The latitude becomes the part of the location parameter before the colon; e.g.
            // latitude "a" and longitude "b" give "&location=a:b".
            accessUrl += apiKey + locationParameter;
            accessUrl += latitude;
            accessUrl += ":";
            accessUrl += longitude;
            accessUrl += "&language=zh-Hans&unit=c";

            Request httpRequest = new Request.Builder().url(accessUrl).build();
            Call call = httpClient.newCall(httpRequest);
            try {
                Response response = call.execute();
                // The whole body is read as a string whatever the HTTP status. An error reply
                // without "results" then fails in parsing, and the callback is never called.
                String result = response.body().string();

                JSONObject jo = new JSONObject(result);
                JSONArray results = jo.getJSONArray("results");

                // Only the first entry of "results" is used; an empty array throws JSONException,
                // which is caught below.
                JSONObject weather = results.getJSONObject(0).getJSONObject("now");
                JSONObject location = results.getJSONObject(0).getJSONObject("location");
                String text = weather.getString("text");
                String code = weather.getString("code");
                String temperature = weather.getString("temperature");
                String name = location.getString("name");

                Bundle data = new Bundle();
                data.putString("text", text);
                data.putString("code", code);
                data.putString("temperature", temperature);
                data.putString("name", name);
                // Message.obtain takes a message from the shared pool instead of allocating one.
                Message message = Message.obtain();
                message.what = 0;
                message.obj = data;
                mHandler.sendMessage(message);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

}
