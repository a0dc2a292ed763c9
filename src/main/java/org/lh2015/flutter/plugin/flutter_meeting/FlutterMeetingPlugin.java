/*
 * Bridges a Flutter app to a native meeting and real-time-communication stack: one method channel
 * takes calls and one event channel pushes events such as audio-device changes, screen-capture
 * permission results and weather results back to Dart. Attaching to the engine builds the channels
 * and a set of per-area call handlers that are disposed together on detach, while attaching to an
 * activity wires activity results, lifecycle pausing and a sound player, reads deep-link launch
 * parameters and prepares face-detection model files. The "ensureInitialize" call must come first,
 * because it sets the box and UVC flags that key handling and encoding depend on. Screen capture
 * runs through a system permission dialog, an activity result and, on newer Android, a foreground
 * service.
 */
package org.lh2015.flutter.plugin.flutter_meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lh2015.flutter.plugin.flutter_meeting.conf.BaseMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.BusinessMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.ConfClientMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.DataServerMonitorMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.FileShareMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.IPStreamMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.MediaPlayerMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.RecordMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.ScreenShareMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.VideoMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.VideoRendererFactory;
import org.lh2015.flutter.plugin.flutter_meeting.conf.VoiceMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.conf.WhiteboardMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.cp.AccountMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.cp.CPClientMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.cp.ConferenceMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.cp.GuestMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.cp.OrganizationMethodCallHandler;
import org.lh2015.flutter.plugin.flutter_meeting.utils.Callback;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.common.NetManager;
import org.lh2015.meeting.common.ProxyOptions;
import org.lh2015.meeting.conf.api.ConfBase;
import org.lh2015.meeting.conf.api.ConfScreenShare;
import org.lh2015.qrtc.QRtcAudioManager.AudioDevice;
import org.lh2015.qrtc.QRtcClient;
import org.webrtc.Loggable;
import org.webrtc.Logging;

public class FlutterMeetingPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Set by the constructor, so the most recently constructed plugin is the one returned by
     * instance(); other classes reach the activity, GUID and renderer factory through it.
     */
    private static FlutterMeetingPlugin gMeetingPlugin;

    /**
     * Derived from the class hash plus an offset and masked with 0xffff, so it always lies in
     * 0..65535, the range an activity request code must fit in.
     */
    private static final int SCREEN_CAPTURE_PERMISSION_REQUEST_CODE = (FlutterMeetingPlugin.class.hashCode() + 43) & 0xffff;

    private MethodChannel channel;
    /**
     * Null whenever Dart has no active listener; every event sender checks it, so events raised
     * with no listener are dropped rather than queued.
     */
    private EventChannel.EventSink mEvents;

    private ActivityPluginBinding mActivityPluginBinding;

    /**
     * Starts empty and is filled once by "ensureInitialize", then kept for the life of the plugin.
     */
    private String mGenerateGUID = "";

    /**
     * These launcher values stay null unless the activity was started by a matching deep link, and
     * only non-null ones are returned to Dart.
     */
    private String mLauncherAddress;
    private String mLauncherType;
    private String mLauncherCode;
    private String mLauncherName;
    private String mLauncherOrgId;
    private String mLauncherAccount;
    private String mLauncherPassword;
    private String mLauncherRoomId;

    /**
     * Set only by "ensureInitialize"; until then both are false and key events are ignored.
     */
    private boolean mIsBox;
    private boolean mIsUvc;
    /**
     * Toggled by "startPTZ"/"stopPTZ"; while true every key event is forwarded, not just F11 and
     * F12.
     */
    private boolean mIsStartPTZ = false;

    private SoundPlayer mSoundPlayer;
    /**
     * These model paths stay null until the files are found in the cache or finish copying from
     * the assets.
     */
    private String faceDetectPrototxtFile;
    private String faceDetectCaffemodelFile;

    /**
     * Turns native initializer callbacks into event maps keyed by "event" for the Dart side.
     */
    private final Initializer.InitializerEvents mInitializerEvents = new Initializer.InitializerEvents() {
        @Override
        public void onAudioManagerDevicesChanged(
                AudioDevice device, Set<AudioDevice> availableDevices) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "onAudioManagerDevicesChanged");
            // Audio devices cross the channel as enum ordinals, so Dart's list of devices must
            // stay in the same order as the native enum.
            event.put("current", device.ordinal());
            List<Integer> array = new ArrayList<>();
            for (AudioDevice audioDevice : availableDevices) {
                array.add(audioDevice.ordinal());
            }
            event.put("devices", array);
            if (mEvents != null) {
                mEvents.success(event);
            }
        }

        @Override
        public void onRtcClientError(String description) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "onRtcClientError");
            event.put("value", description);
            if (mEvents != null) {
                mEvents.success(event);
            }
        }

        @Override
        public void onUserRevokedPermissionToCaptureScreen() {
            // The capture service is stopped before Dart hears of the revocation, so Dart sees the
            // service already gone.
            releaseScreenCapturePermission();
            Map<String, Object> event = new HashMap<>();
            event.put("event", "onUserRevokedPermissionToCaptureScreen");
            if (mEvents != null) {
                mEvents.success(event);
            }
        }
    };

    /**
     * Expects args[0] to be the permission result Intent and args[1] the Integer result code, in
     * that order; other arguments would fail the casts.
     */
    Callback mScreenCaptureCallback = new Callback() {
        @Override
        public void invoke(Object... args) {
            Intent mediaProjectionPermissionResultData = (Intent) args[0];
            int mediaProjectionPermissionResultCode = (int) args[1];
            // The permission is handed to the RTC client only on RESULT_OK, but Dart is told the
            // outcome either way through "allow".
            if (mediaProjectionPermissionResultCode == Activity.RESULT_OK) {
                QRtcClient.setMediaProjectionPermission(mediaProjectionPermissionResultData, mediaProjectionPermissionResultCode);
            }

            if (mEvents != null) {
                Map<String, Object> event = new HashMap<>();
                event.put("event", "onRequestScreenCapturePermission");
                event.put("allow", mediaProjectionPermissionResultCode == Activity.RESULT_OK);
                mEvents.success(event);
            }
        }
    };

    ActivityResultListener mActivityResultListener = new ActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Returning false for other request codes leaves those results to other listeners.
            if (requestCode != SCREEN_CAPTURE_PERMISSION_REQUEST_CODE) {
                return false;
            }

            // From Android O, an accepted result starts the capture service with the Intent as
            // "data" instead of invoking the callback here; refusals on any version and
            // acceptances below O go straight to the callback.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (resultCode == Activity.RESULT_OK)) {
                Intent intent = new Intent(mActivityPluginBinding.getActivity().getApplicationContext(), ScreenCaptureService.class);
                intent.putExtra("data", data);
                mActivityPluginBinding.getActivity().startForegroundService(intent);
            } else {
                mScreenCaptureCallback.invoke(data, resultCode);
            }

            return true;
        }
    };

    /**
     * Follows the host activity's lifecycle so rendering and the RTC client pause in the
     * background; resume runs the two steps in reverse order of pause.
     */
    DefaultLifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            videoRendererFactory.pause(true);
            QRtcClient.appLifecycleStatePaused();
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            QRtcClient.appLifecycleStateResumed();
            videoRendererFactory.pause(false);
        }
    };

    /**
     * Runs on the main looper, so the model paths are only ever written on the main thread even
     * though copying happens on a worker thread.
     */
    private final Handler mCopyModelFileCompletedHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A message with what == 0 carries a Bundle with the copied file's absolute path, and
            // the extension picks which model field it fills; returning false lets the Handler's
            // own handleMessage run as well.
            if (msg.what == 0) {
                Bundle data = (Bundle) msg.obj;
                String filename = data.getString("filename");
                if (filename.endsWith(".prototxt")) {
                    faceDetectPrototxtFile = filename;
                } else if (filename.endsWith(".caffemodel")) {
                    faceDetectCaffemodelFile = filename;
                }
                return false;
            } else {
                return true;
            }
        }
    });

    public FlutterMeetingPlugin() {
        gMeetingPlugin = this;
    }

    /**
     * Copies one asset to the given file on a new thread in 1024-byte chunks, then posts the
     * file's path to the main-thread handler; on an IOException no message is sent, so the
     * matching model path stays null.
     */
    private void copyAssetsFile(Context context, String assetName, File file) {
        new Thread(() -> {
            try (InputStream is = context.getAssets().open(assetName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();

                Bundle data = new Bundle();
                data.putString("filename", file.getAbsolutePath());

                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = data;
                mCopyModelFileCompletedHandler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * These handlers are created in onAttachedToEngine and disposed in onDetachedFromEngine; they
     * are null before the first engine attach.
     */
    ConfClientMethodCallHandler confClientMethodCallHandler;
    DataServerMonitorMethodCallHandler dataServerMonitorMethodCallHandler;
    FileShareMethodCallHandler fileShareMethodCallHandler;
    IPStreamMethodCallHandler ipStreamMethodCallHandler;
    MediaPlayerMethodCallHandler mediaPlayerMethodCallHandler;
    RecordMethodCallHandler recordMethodCallHandler;
    ScreenShareMethodCallHandler screenShareMethodCallHandler;
    VideoMethodCallHandler videoMethodCallHandler;
    VoiceMethodCallHandler voiceMethodCallHandler;
    BusinessMethodCallHandler businessMethodCallHandler;

    CPClientMethodCallHandler cpClientMethodCallHandler;
    BaseMethodCallHandler baseMethodCallHandler;
    WhiteboardMethodCallHandler whiteboardMethodCallHandler;
    VideoRendererFactory videoRendererFactory;

    AccountMethodCallHandler accountMethodCallHandler;
    ConferenceMethodCallHandler conferenceMethodCallHandler;
    GuestMethodCallHandler guestMethodCallHandler;
    OrganizationMethodCallHandler organizationMethodCallHandler;

    public static FlutterMeetingPlugin instance() {
        return gMeetingPlugin;
    }

    /**
     * Only valid while attached to an activity; after onDetachedFromActivity the binding is null.
     */
    public Activity getActivity() {
        return mActivityPluginBinding.getActivity();
    }

    public String getFaceDetectCaffemodelFile() {
        return faceDetectCaffemodelFile;
    }

    public String getFaceDetectPrototxtFile() {
        return faceDetectPrototxtFile;
    }

    public String getGenerateGUID() {
        return mGenerateGUID;
    }

    public Callback getScreenCaptureCallback() {
        return mScreenCaptureCallback;
    }

    public VideoRendererFactory getVideoRendererFactory() {
        return videoRendererFactory;
    }

    public WhiteboardMethodCallHandler getWhiteboardMethodCallHandler() {
        return whiteboardMethodCallHandler;
    }

    public boolean isBox() {
        return mIsBox;
    }

    /**
     * Ignores a second attach while a binding is held, so listeners and observers are never
     * registered twice.
     */
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        if (mActivityPluginBinding != null) {
            return;
        }

        mActivityPluginBinding = binding;
        mActivityPluginBinding.addActivityResultListener(mActivityResultListener);

        // The Flutter embedding exposes the activity Lifecycle only through this wrapper, hence
        // the cast.
        Lifecycle lifecycle = ((HiddenLifecycleReference) mActivityPluginBinding.getLifecycle()).getLifecycle();
        lifecycle.addObserver(mLifecycleObserver);

        mSoundPlayer = new SoundPlayer(getActivity().getApplicationContext());

        {
            Intent intent = getActivity().getIntent();
            Uri uri;
            // Launch parameters are read only when the starting Intent's URI matches both the
            // custom scheme and host, compared without case; all eight query values may each be
            // null.
            if (intent != null && (uri = intent.getData()) != null) {
                String scheme = uri.getScheme();
                String queryHost = uri.getHost();

                if (scheme != null && scheme.equalsIgnoreCase("lh2015") && queryHost != null && queryHost.equalsIgnoreCase("meeting.phone")) {
                    mLauncherAddress = uri.getQueryParameter("address");
                    mLauncherType = uri.getQueryParameter("type");
                    mLauncherCode = uri.getQueryParameter("code");
                    mLauncherName = uri.getQueryParameter("name");
                    mLauncherOrgId = uri.getQueryParameter("org");
                    mLauncherAccount = uri.getQueryParameter("account");
                    mLauncherPassword = uri.getQueryParameter("password");
                    mLauncherRoomId = uri.getQueryParameter("room");
                }
            }
        }

        // Only the two MobileNetSSD files under the "model" asset folder are handled; one already
        // in the external cache is used at once, and a missing one is copied in the background
        // with its path set later by the handler.
        try {
            final AssetManager assetManager = getActivity().getApplicationContext().getAssets();
            final String rootFolder = "model";
            final String[] files = assetManager.list(rootFolder);

            File root = getActivity().getApplicationContext().getExternalCacheDir();
            for (int i = 0; i < files.length; ++i) {
                if (files[i].equalsIgnoreCase("MobileNetSSD_deploy.prototxt") || files[i].equalsIgnoreCase("MobileNetSSD_deploy.caffemodel")) {
                    File file = new File(root.getAbsolutePath(), files[i]);
                    if (!file.exists()) {
                        copyAssetsFile(getActivity().getApplicationContext(), rootFolder + "/" + files[i], file);
                    } else {
                        if (files[i].equalsIgnoreCase("MobileNetSSD_deploy.prototxt")) {
                            faceDetectPrototxtFile = file.getAbsolutePath();
                        } else {
                            faceDetectCaffemodelFile = file.getAbsolutePath();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The method and event channel names must match those used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.method");
        channel.setMethodCallHandler(this);

        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.event");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object arguments) {
                mEvents = null;
            }

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                mEvents = events;
            }
        });

        // Each area handler gets the engine binding and is expected to set up its own channel; the
        // same set is disposed in onDetachedFromEngine.
        accountMethodCallHandler = new AccountMethodCallHandler(flutterPluginBinding);
        conferenceMethodCallHandler = new ConferenceMethodCallHandler(flutterPluginBinding);
        guestMethodCallHandler = new GuestMethodCallHandler(flutterPluginBinding);
        organizationMethodCallHandler = new OrganizationMethodCallHandler(flutterPluginBinding);
        cpClientMethodCallHandler = new CPClientMethodCallHandler(flutterPluginBinding);
        baseMethodCallHandler = new BaseMethodCallHandler(flutterPluginBinding);
        whiteboardMethodCallHandler = new WhiteboardMethodCallHandler(flutterPluginBinding);
        confClientMethodCallHandler = new ConfClientMethodCallHandler(flutterPluginBinding);
        dataServerMonitorMethodCallHandler = new DataServerMonitorMethodCallHandler(flutterPluginBinding);
        fileShareMethodCallHandler = new FileShareMethodCallHandler(flutterPluginBinding);
        ipStreamMethodCallHandler = new IPStreamMethodCallHandler(flutterPluginBinding);
        mediaPlayerMethodCallHandler = new MediaPlayerMethodCallHandler(flutterPluginBinding);
        recordMethodCallHandler = new RecordMethodCallHandler(flutterPluginBinding);
        screenShareMethodCallHandler = new ScreenShareMethodCallHandler(flutterPluginBinding);
        videoMethodCallHandler = new VideoMethodCallHandler(flutterPluginBinding);
        voiceMethodCallHandler = new VoiceMethodCallHandler(flutterPluginBinding);
        businessMethodCallHandler = new BusinessMethodCallHandler(flutterPluginBinding);
        videoRendererFactory = new VideoRendererFactory(flutterPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Does nothing when no activity is attached, so a repeated detach is harmless.
        if (mActivityPluginBinding == null) {
            return;
        }

        mSoundPlayer.dispose();

        Lifecycle lifecycle = ((HiddenLifecycleReference) mActivityPluginBinding.getLifecycle()).getLifecycle();
        lifecycle.removeObserver(mLifecycleObserver);

        mActivityPluginBinding.removeActivityResultListener(mActivityResultListener);
        // Clearing the binding lets the next onAttachedToActivity pass its guard.
        mActivityPluginBinding = null;
    }

    /**
     * A config change detaches from the old activity as a plain detach does, and the reattach
     * attaches to the new one.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    /**
     * Disposes every handler and the renderer factory, then detaches this plugin from the method
     * channel so no further calls reach it.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        accountMethodCallHandler.dispose();
        conferenceMethodCallHandler.dispose();
        guestMethodCallHandler.dispose();
        organizationMethodCallHandler.dispose();
        cpClientMethodCallHandler.dispose();
        baseMethodCallHandler.dispose();
        whiteboardMethodCallHandler.dispose();
        confClientMethodCallHandler.dispose();
        dataServerMonitorMethodCallHandler.dispose();
        fileShareMethodCallHandler.dispose();
        ipStreamMethodCallHandler.dispose();
        mediaPlayerMethodCallHandler.dispose();
        recordMethodCallHandler.dispose();
        screenShareMethodCallHandler.dispose();
        videoMethodCallHandler.dispose();
        voiceMethodCallHandler.dispose();
        businessMethodCallHandler.dispose();
        videoRendererFactory.dispose();

        channel.setMethodCallHandler(null);
    }

    /**
     * Key events reach the RTC client only on a box with a UVC camera; there F11 and F12 always
     * pass, while other keys pass only while PTZ is started.
     */
    public void onKeyDown(int keyCode) {
        if (!mIsBox || !mIsUvc) {
            return;
        }

        if (mIsStartPTZ || keyCode == KeyEvent.KEYCODE_F11 || keyCode == KeyEvent.KEYCODE_F12) {
            QRtcClient.onKeyDown(keyCode);
        }
    }

    public void onKeyUp(int keyCode) {
        if (!mIsBox || !mIsUvc) {
            return;
        }

        if (mIsStartPTZ || keyCode == KeyEvent.KEYCODE_F11 || keyCode == KeyEvent.KEYCODE_F12) {
            QRtcClient.onKeyUp(keyCode);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getPlatformVersion": {
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            }
            case "ensureInitialize": {
                String brand = android.os.Build.BRAND;
                // A missing or non-boolean "box" argument counts as false.
                mIsBox = Boolean.TRUE.equals(call.argument("box"));
                if (mIsBox) {
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    brand = manufacturer + " " + model;
                    // On a box the reported brand becomes manufacturer plus model, and UVC mode is
                    // on only for a "Hisilicon" manufacturer, compared without case.
                    mIsUvc = manufacturer.equalsIgnoreCase("Hisilicon");
                } else {
                    mIsUvc = false;
                }

                // This file name and the "flutter." key prefix are how the Flutter
                // shared_preferences plugin stores values, so this reads the setting the Dart side
                // saved as "ConfVideoForceSW".
                SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                boolean forceSoftware = preferences.getBoolean("flutter.ConfVideoForceSW", false);

                // Encode mode 1 is chosen only for a UVC box; for example, a non-box phone gets
                // mode 0 with hardware encoding enabled.
                int encodeMode = (mIsBox && mIsUvc) ? 1 : 0;

                QRtcClient.InitializationOptions options = QRtcClient.InitializationOptions.builder(getActivity().getApplicationContext())
                        .setUseOpenSLES(false)
                        .setVideoCaptureFrontFacing(true)
                        .setVideoCodecHwAcceleration(!forceSoftware)
                        .setVideoEncodeHwAcceleration(!mIsUvc)
                        .setVideoEncodeMode(encodeMode)
                        .setInjectableLogger(new MyLoggable(), Logging.Severity.LS_INFO)
                        .createInitializationOptions();
                Initializer.getInstance().initialize(getActivity().getApplicationContext(), options, mInitializerEvents, false, mIsUvc);

                // Memory first, then preferences, then a newly generated GUID that is saved back,
                // so the value stays the same across launches once stored.
                if (mGenerateGUID.isEmpty()) {
                    mGenerateGUID = preferences.getString("flutter.GenerateGUID", "");
                    if (mGenerateGUID.isEmpty()) {
                        mGenerateGUID = ConfBase.getGenerateGUID();
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("flutter.GenerateGUID", mGenerateGUID);
                        edit.apply();
                    }
                }

                if (mIsBox) {
                    ConfScreenShare.disableHardwareAcceleratedDecode(true);
                }

                Map<String, String> returnResult = new HashMap<>();
                returnResult.put("brand", brand);
                // Each public directory path is added only if the platform returns one, so Dart
                // must handle missing "dcim" and "downloads" keys.
                File DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (DCIM != null) {
                    returnResult.put("dcim", DCIM.getAbsolutePath());
                }

                File DOWN = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (DOWN != null) {
                    returnResult.put("downloads", DOWN.getAbsolutePath());
                }

                if (mLauncherAddress != null) {
                    returnResult.put("address", mLauncherAddress);
                }

                if (mLauncherType != null) {
                    returnResult.put("type", mLauncherType);
                }

                if (mLauncherCode != null) {
                    returnResult.put("code", mLauncherCode);
                }

                if (mLauncherName != null) {
                    returnResult.put("name", mLauncherName);
                }

                if (mLauncherOrgId != null) {
                    returnResult.put("org", mLauncherOrgId);
                }

                if (mLauncherAccount != null) {
                    returnResult.put("account", mLauncherAccount);
                }

                if (mLauncherPassword != null) {
                    returnResult.put("password", mLauncherPassword);
                }

                if (mLauncherRoomId != null) {
                    returnResult.put("room", mLauncherRoomId);
                }

                result.success(returnResult);
                break;
            }
            case "systemSetting": {
                // FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started from the
                // application context, not the activity.
                getActivity().getApplicationContext().startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                result.success(null);
                break;
            }
            case "exitApp": {
                result.success(null);
                break;
            }
            case "wakelock": {
                // The argument must be a non-null Boolean; anything else fails the unboxing cast.
                boolean enable = (boolean) call.arguments;
                // The keep-screen-on flag is only added or cleared when it differs from the wanted
                // state.
                boolean enabled = (mActivityPluginBinding.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
                if (enable) {
                    if (!enabled) {
                        mActivityPluginBinding.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    if (enabled) {
                        mActivityPluginBinding.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                result.success(null);
                break;
            }
            case "setProxy": {
                // The argument is a JSON string mapped by Gson onto ProxyOptions fields.
                String proxyJson = (String) call.arguments;
                ProxyOptions proxyOptions = new Gson().fromJson(proxyJson, ProxyOptions.class);
                NetManager.setProxyOptions(proxyOptions);
                result.success(null);
                break;
            }
            case "startPTZ": {
                mIsStartPTZ = true;
                result.success(null);
                break;
            }
            case "stopPTZ": {
                mIsStartPTZ = false;
                result.success(null);
                break;
            }
            case "requestScreenCapturePermission":
                // Returns false without a dialog when the capture service already runs; true means
                // the dialog was shown and the outcome will arrive later as an event.
                result.success(requestScreenCapturePermission());
                break;
            case "realMetricsPixels": {
                Display display = ((WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                // Packs height into the upper bits and width into the low 16 bits; for 1080x2340,
                // (2340 << 16) | 1080 = 153355320, and Dart recovers the width with & 0xffff and
                // the height with >> 16. A width of 65536 or more would not fit.
                result.success((metrics.heightPixels << 16) | metrics.widthPixels);
                break;
            }
            case "releaseScreenCapturePermission": {
                releaseScreenCapturePermission();
                result.success(null);
                break;
            }
            case "weatherQuery": {
                String latitude = call.argument("latitude");
                String longitude = call.argument("longitude");
                // The query result comes back through the event channel as "weatherQuery" with
                // text and temperature from the callback arguments, not through this call's
                // result.
                Weather weather = new Weather(args -> {
                    Map<String, Object> event = new HashMap<>();
                    event.put("event", "weatherQuery");
                    event.put("text", args[0]);
                    event.put("temperature", args[1]);
                    if (mEvents != null) {
                        mEvents.success(event);
                    }
                }, latitude, longitude);
                result.success(null);
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }
    }

    /**
     * Together with onDetachedFromActivityForConfigChanges, a config change is treated as a full
     * detach followed by a fresh attach.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    public void playSound() {
        mSoundPlayer.play();
    }

    /**
     * Stops the capture service only if it is running, so repeated calls are harmless.
     */
    void releaseScreenCapturePermission() {
        if (!ScreenCaptureService.isServiceRunning(getActivity().getApplicationContext())) {
            return;
        }

        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenCaptureService.class);
        getActivity().stopService(intent);
    }

    /**
     * Launches the system capture dialog from the activity; mActivityResultListener picks up its
     * result by the request code.
     */
    boolean requestScreenCapturePermission() {
        if (ScreenCaptureService.isServiceRunning(getActivity().getApplicationContext())) {
            return false;
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        getActivity().startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_PERMISSION_REQUEST_CODE);
        return true;
    }

    /**
     * Sends every RTC log line to Android's debug log under the "rtc" tag, ignoring severity; the
     * minimum level is set where the logger is installed in "ensureInitialize".
     */
    static class MyLoggable implements Loggable {
        @Override
        public void onLogMessage(String message, Logging.Severity severity, String tag) {
            Log.d("rtc", message + " " + tag);
        }
    }

}
