/*
 * Connects Flutter's Dart side to the voice component of the conference client singleton through
 * one method channel and one event channel. Each method call is matched by name to a ConfVoice
 * getter or setter, and that call's return value goes back as the result. Audio device descriptors
 * cross the channel as JSON strings. Voice-level and device-change notifications from the
 * component are pushed to Dart through an event sink that exists only while a Dart listener is
 * subscribed. The constructor registers both channel handlers and the observer, and dispose later
 * removes the observer and the method handler.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfVoice;
import org.lh2015.meeting.conf.defines.AudioPlayoutDeviceDescriptor;
import org.lh2015.meeting.conf.defines.AudioRecordingDeviceDescriptor;

/**
 * A single instance acts as the method-call handler for the voice method channel and as an
 * observer of ConfVoice. Both roles are wired up in the constructor.
 */
public class VoiceMethodCallHandler implements MethodChannel.MethodCallHandler, ConfVoice.Listener {
    private final MethodChannel mMethodChannel;
    /**
     * Set by onListen and cleared by onCancel. While it is null no Dart code is listening, and
     * both listener callbacks return without sending anything.
     */
    private EventChannel.EventSink mEvents;

    public VoiceMethodCallHandler(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Dart code must use this exact channel name, or its calls never reach onMethodCall.
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Voice.Method");
        mMethodChannel.setMethodCallHandler(this);

        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Voice.Event");
        // Events reach Dart only through the sink stored here, so notifications raised before the
        // first onListen, or after onCancel, are dropped.
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                mEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                mEvents = null;
            }
        });

        // The singleton now holds a reference to this handler and calls it back until dispose
        // removes it.
        ConfClient.getInstance().confVoice().addObserver(this);
    }

    /**
     * The teardown counterpart of the constructor. The event channel's stream handler is left in
     * place.
     */
    public void dispose() {
        // Removing the observer first stops further voice callbacks from reaching this object once
        // the plugin is detached.
        ConfClient.getInstance().confVoice().removeObserver(this);
        // After this, calls on the method channel are no longer delivered to this object.
        mMethodChannel.setMethodCallHandler(null);
    }

    // ---------------- MethodChannel.MethodCallHandler BEGIN ----------------

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Single-value setters read call.arguments directly, and multi-value calls read named keys
        // with call.argument. An argument of the wrong type throws ClassCastException, and a name
        // not listed here falls through to notImplemented.
        switch (call.method) {
            case "enableEc":
                // The component's return value from enableEc is passed to Dart unchanged. The
                // other enable and set calls below work the same way.
                result.success(ConfClient.getInstance().confVoice().enableEc((Boolean) call.arguments));
                break;
            case "isEnableEc":
                // The getters take no arguments and send the component's current value back as is.
                result.success(ConfClient.getInstance().confVoice().isEnableEc());
                break;
            case "enableNs":
                result.success(ConfClient.getInstance().confVoice().enableNs((Boolean) call.arguments));
                break;
            case "isEnableNs":
                result.success(ConfClient.getInstance().confVoice().isEnableNs());
                break;
            case "enableAgc":
                result.success(ConfClient.getInstance().confVoice().enableAgc((Boolean) call.arguments));
                break;
            case "isEnableAgc":
                result.success(ConfClient.getInstance().confVoice().isEnableAgc());
                break;
            case "enableVAD":
                result.success(ConfClient.getInstance().confVoice().enableVAD((Boolean) call.arguments));
                break;
            case "isEnableVAD":
                result.success(ConfClient.getInstance().confVoice().isEnableVAD());
                break;
            case "enableHighPassFilter":
                result.success(ConfClient.getInstance().confVoice().enableHighPassFilter((Boolean) call.arguments));
                break;
            case "isEnableHighPassFilter":
                result.success(ConfClient.getInstance().confVoice().isEnableHighPassFilter());
                break;
            case "setVoiceIOMode":
                // Casting an Object to int unboxes through Integer, so a null argument throws
                // NullPointerException and a non-integer argument throws ClassCastException.
                result.success(ConfClient.getInstance().confVoice().setVoiceIOMode((int) call.arguments));
                break;
            case "getVoiceIOMode":
                result.success(ConfClient.getInstance().confVoice().getVoiceIOMode());
                break;
            case "enableSendCNG":
                result.success(ConfClient.getInstance().confVoice().enableSendCNG((Boolean) call.arguments));
                break;
            case "isEnableSendCNG":
                result.success(ConfClient.getInstance().confVoice().isEnableSendCNG());
                break;
            case "enableSoundTouch":
                // The arguments are a map with keys "enable" and "pitch". If "enable" is missing,
                // unboxing it to boolean throws NullPointerException.
                result.success(ConfClient.getInstance().confVoice().enableSoundTouch((boolean) call.argument("enable"), (Integer) call.argument("pitch")));
                break;
            case "getRecordingDevices":
                // Each recording descriptor is serialized on its own, so Dart receives a list of
                // JSON strings rather than a list of maps. With no devices the list is empty.
                ArrayList<String> descs = new ArrayList<>();
                for (AudioRecordingDeviceDescriptor desc : ConfClient.getInstance().confVoice().getRecordingDevices()) {
                    descs.add(new Gson().toJson(desc));
                }
                result.success(descs);
                break;
            case "getCurrentRecordingDevice":
                // Gson turns a null descriptor into the string "null", so Dart always gets a
                // string back.
                result.success(new Gson().toJson(ConfClient.getInstance().confVoice().getCurrentRecordingDevice()));
                break;
            case "getRecordingVolume":
                result.success(ConfClient.getInstance().confVoice().getRecordingVolume());
                break;
            case "setRecordingDevice":
                // The argument must be a JSON string shaped like the ones returned by
                // getRecordingDevices, so an entry taken from that list can be passed back
                // unchanged.
                result.success(
                        ConfClient.getInstance().confVoice().setRecordingDevice(
                                new Gson()
                                        .fromJson((String) call.arguments, AudioRecordingDeviceDescriptor.class)
                        )
                );
                break;
            case "setRecordingVolume":
                // A Dart double arrives as a Double. An integer value from Dart arrives as an
                // Integer, and this cast then fails.
                result.success(ConfClient.getInstance().confVoice().setRecordingVolume((Double) call.arguments));
                break;
            case "getPlayoutDevices":
                // Playout devices are sent the same way as recording devices: a list with one JSON
                // string per descriptor.
                ArrayList<String> playoutDevices = new ArrayList<>();
                for (AudioPlayoutDeviceDescriptor desc : ConfClient.getInstance().confVoice().getPlayoutDevices()) {
                    playoutDevices.add(new Gson().toJson(desc));
                }
                result.success(playoutDevices);
                break;
            case "getCurrentPlayoutDevice":
                // As with the recording device, a null current playout device is sent as the
                // string "null".
                result.success(new Gson().toJson(ConfClient.getInstance().confVoice().getCurrentPlayoutDevice()));
                break;
            case "getPlayoutVolume":
                result.success(ConfClient.getInstance().confVoice().getPlayoutVolume());
                break;
            case "setPlayoutDevice":
                // Expects a JSON string shaped like an entry from getPlayoutDevices.
                result.success(
                        ConfClient.getInstance().confVoice().setPlayoutDevice(
                                new Gson()
                                        .fromJson((String) call.arguments, AudioPlayoutDeviceDescriptor.class)
                        )
                );
                break;
            case "setPlayoutVolume":
                // Needs a Dart double for the same reason as setRecordingVolume.
                result.success(ConfClient.getInstance().confVoice().setPlayoutVolume((Double) call.arguments));
                break;
            case "disableMicrophone":
                // The disable calls return nothing, so success(null) only tells Dart the call
                // completed.
                ConfClient.getInstance().confVoice().disableMicrophone((Boolean) call.arguments);
                result.success(null);
                break;
            // Each is-disable getter reports the state set by its matching disable call.
            case "isDisableMicrophone":
                result.success(ConfClient.getInstance().confVoice().isDisableMicrophone());
                break;
            case "disableMediaPlayerInput":
                ConfClient.getInstance().confVoice().disableMediaPlayerInput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableMediaPlayerInput":
                result.success(ConfClient.getInstance().confVoice().isDisableMediaPlayerInput());
                break;
            case "disablePlaybackInput":
                ConfClient.getInstance().confVoice().disablePlaybackInput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisablePlaybackInput":
                result.success(ConfClient.getInstance().confVoice().isDisablePlaybackInput());
                break;
            case "disableExternalDataInput":
                ConfClient.getInstance().confVoice().disableExternalDataInput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableExternalDataInput":
                result.success(ConfClient.getInstance().confVoice().isDisableExternalDataInput());
                break;
            case "disableIPStreamInput":
                ConfClient.getInstance().confVoice().disableIPStreamInput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableIPStreamInput":
                result.success(ConfClient.getInstance().confVoice().isDisableIPStreamInput());
                break;
            case "disableIPCameraInput":
                ConfClient.getInstance().confVoice().disableIPCameraInput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableIPCameraInput":
                result.success(ConfClient.getInstance().confVoice().isDisableIPCameraInput());
                break;
            case "disableMediaPlayerInputLocalOutput":
                ConfClient.getInstance().confVoice().disableMediaPlayerInputLocalOutput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableMediaPlayerInputLocalOutput":
                result.success(ConfClient.getInstance().confVoice().isDisableMediaPlayerInputLocalOutput());
                break;
            case "disablePlaybackInputLocalOutput":
                ConfClient.getInstance().confVoice().disablePlaybackInputLocalOutput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisablePlaybackInputLocalOutput":
                result.success(ConfClient.getInstance().confVoice().isDisablePlaybackInputLocalOutput());
                break;
            case "disableExternalDataInputLocalOutput":
                ConfClient.getInstance().confVoice().disableExternalDataInputLocalOutput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableExternalDataInputLocalOutput":
                result.success(ConfClient.getInstance().confVoice().isDisableExternalDataInputLocalOutput());
                break;
            case "disableIPStreamInputLocalOutput":
                ConfClient.getInstance().confVoice().disableIPStreamInputLocalOutput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableIPStreamInputLocalOutput":
                result.success(ConfClient.getInstance().confVoice().isDisableIPStreamInputLocalOutput());
                break;
            case "disableIPCameraInputLocalOutput":
                ConfClient.getInstance().confVoice().disableIPCameraInputLocalOutput((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableIPCameraInputLocalOutput":
                result.success(ConfClient.getInstance().confVoice().isDisableIPCameraInputLocalOutput());
                break;
            case "disableSpeaker":
                ConfClient.getInstance().confVoice().disableSpeaker((Boolean) call.arguments);
                result.success(null);
                break;
            case "isDisableSpeaker":
                result.success(ConfClient.getInstance().confVoice().isDisableSpeaker());
                break;
            case "setCodecType":
                // The arguments are a map with integer keys "type" and "delay". These are the same
                // keys that getCodecType returns and that isValidDelayMode reads.
                result.success(
                        ConfClient.getInstance().confVoice().setCodecType(
                                (Integer) call.argument("type"),
                                (Integer) call.argument("delay")
                        )
                );
                break;
            case "getCodecType":
                // The component returns a Pair. Its first value becomes "type" and its second
                // becomes "delay", so the map can be passed straight back to setCodecType.
                Pair<Integer, Integer> c = ConfClient.getInstance().confVoice().getCodecType();
                HashMap<String, Integer> codec = new HashMap<>();
                codec.put("type", c.first);
                codec.put("delay", c.second);
                result.success(codec);
                break;
            case "isValidDelayMode":
                // Takes the same "type" and "delay" map as setCodecType, so a pair can be checked
                // before it is applied.
                result.success(ConfClient.getInstance().confVoice().isValidDelayMode((Integer) call.argument("type"), (Integer) call.argument("delay")));
                break;
            default:
                // Dart receives a not-implemented error for any method name not matched above.
                result.notImplemented();
        }
    }

    // ---------------- MethodChannel.MethodCallHandler END ----------------

    // ---------------- ConfVoice.Listener BEGIN ----------------

    @Override
    public void onVoiceLevelNotify(String max, String[] accounts, int[] levels) {
        // The level data is dropped when no Dart listener is attached.
        if (mEvents == null) return;

        HashMap<String, Object> args = new HashMap<>();
        // Every event map carries an "event" key, which lets Dart tell the event types apart on
        // one shared stream.
        args.put("event", "onVoiceLevelNotify");
        // A null max becomes an empty string, so Dart always receives a string for this key.
        args.put("max", max == null ? "" : max);
        // The accounts array is wrapped in a list because the standard codec encodes Lists. For
        // example, accounts {"a","b"} arrives in Dart as ["a","b"].
        args.put("accounts", new ArrayList<>(Arrays.asList(accounts)));
        // The int array is passed as is. The standard codec sends it as an Int32List whose
        // positions line up with the accounts list.
        args.put("levels", levels);
        mEvents.success(args);
    }

    @Override
    public void onAudioDeviceChanged() {
        // As with level notifications, the event is dropped when no listener is attached.
        if (mEvents == null) return;

        // This event carries only its name. Dart has to call getRecordingDevices or
        // getPlayoutDevices to find out what changed.
        HashMap<String, String> args = new HashMap<>();
        args.put("event", "onAudioDeviceChanged");
        mEvents.success(args);
    }

    // ---------------- ConfVoice.Listener END ----------------

}
