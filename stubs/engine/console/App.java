// Part of the console (stubs/engine): the app as the Dart UI and the Android system see it. It
// launches MainActivity under Robolectric, calls and listens on the plugin's channels through the
// Flutter stand-in's DartExecutor, and plays the system's part: it starts and stops the services
// the app asks for and answers a dialog that the app started for a result.
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lh2015.meeting_phone_store.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

public class App {
    /** A channel named without this prefix gets it: "conf/Business.Method", "method", "event". */
    public static final String CHANNEL_PREFIX = "org.lh2015.flutter.plugin.meeting.";

    public interface EventListener {
        void onEvent(String channel, Object event);
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    /** Every event received so far, as "channel" and "event" pairs in arrival order. */
    public final List<Object[]> events = new ArrayList<>();
    private final List<String> listened = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<IMediaProjectionCallback> projectionCallbacks = new ArrayList<>();
    private EventListener eventListener;

    private App(String uri) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        settle();
    }

    /** Launches MainActivity, optionally with a deep-link URI, and listens on every event channel. */
    public static App launch(String uri) {
        return new App(uri);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static String channel(String name) {
        return name.startsWith("org.") ? name : CHANNEL_PREFIX + name;
    }

    /** Calls method on channel as Dart does, then lets the posted work run. */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart.invokeMethod(channel(channel), method, arguments);
        settle();
        return reply;
    }

    /** The events that arrived on channel, in order. */
    public List<Object> eventsOn(String channel) {
        List<Object> list = new ArrayList<>();
        for (Object[] e : events) {
            if (e[0].equals(channel(channel))) {
                list.add(e[1]);
            }
        }
        return list;
    }

    /** Stops listening on channel for the rest of the run: it stays in listened, so settle() skips it. */
    public boolean cancel(String channel) {
        if (!listened.contains(channel(channel))) {
            listened.add(channel(channel));
        }
        return dart.cancel(channel(channel), null);
    }

    /** Runs the main looper's posted work and the system's part until nothing is left. */
    public void settle() {
        do {
            listenToNewChannels();
            shadowOf(Looper.getMainLooper()).idle();
        } while (runServices());
    }

    /**
     * Lets ms of time pass: the main looper's clock moves by exactly ms, in steps of at most 10 ms,
     * and real time by at least ms, so that background work can finish.
     */
    public void waitFor(long ms) throws InterruptedException {
        for (long step; ms > 0; ms -= step) {
            step = Math.min(10, ms);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    /** Answers the activity that the app last started for a result, as the system would. */
    public boolean answerActivityResult(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            return false;
        }
        shadow.receiveResult(request.intent, resultCode, data);
        settle();
        return true;
    }

    /**
     * The data that the system's screen-capture dialog returns when the user allows: a media
     * projection that the system can stop later (revokeScreenCapture).
     */
    public Intent screenCaptureGrant() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "start":
                        case "registerCallback":
                            projectionCallbacks.add((IMediaProjectionCallback) args[0]);
                            return null;
                        case "unregisterCallback":
                            projectionCallbacks.remove((IMediaProjectionCallback) args[0]);
                            return null;
                        case "stop":
                            projectionCallbacks.clear();
                            return null;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                    }
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
    }

    /** The user stops the screen capture from the system's UI. */
    public void revokeScreenCapture() throws RemoteException {
        for (IMediaProjectionCallback callback : new ArrayList<>(projectionCallbacks)) {
            callback.onStop();
        }
        projectionCallbacks.clear();
        settle();
    }

    private void listenToNewChannels() {
        for (String name : dart.getEventChannels()) {
            if (!listened.contains(name)) {
                listened.add(name);
                dart.listen(name, null, new Sink(name));
            }
        }
    }

    /** Starts the services the app asked for and destroys those it stopped; true if any changed. */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        boolean changed = false;
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            changed = true;
        }
        if (changed) {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (ServiceController<? extends Service> service : services.values()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new android.content.ComponentName(app, service.get().getClass());
                running.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(running);
        }
        return changed;
    }

    private class Sink implements EventChannel.EventSink {
        private final String channel;

        Sink(String channel) {
            this.channel = channel;
        }

        @Override
        public void success(Object event) {
            events.add(new Object[]{channel, event});
            if (eventListener != null) {
                eventListener.onEvent(channel, event);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            success("error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void endOfStream() {
            success("end of stream");
        }
    }
}
