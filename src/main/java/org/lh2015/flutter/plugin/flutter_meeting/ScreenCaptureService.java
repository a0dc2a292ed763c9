/*
 * Keeps screen capture going from a foreground service. When the service is started, it first
 * posts a low-importance notification whose icon and text come from ResFactory. It then hands the
 * intent's "data" extra to the plugin's screen-capture callback. The static isServiceRunning lets
 * callers check whether the service is already up before starting it again.
 */
package org.lh2015.flutter.plugin.flutter_meeting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

public class ScreenCaptureService extends Service {
    static final String NOTIFICATION_ID = "LeMeetingScreenCaptureServiceId";
    static final String NOTIFICATION_NAME = "LeMeetingScreenCaptureServiceName";
    /**
     * Because + binds tighter than &, this is (hashCode() + 43) & 65535, which keeps the id within
     * 0..65535.
     */
    static final int SCREEN_CAPTURE_NOTIFY_ID = ScreenCaptureService.class.hashCode() + 43 & 65535;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundWithNotification();
        // The notification is posted before the callback runs, so the capture callback runs while
        // the service is already in the foreground. The intent is assumed non-null and to carry
        // the "data" extra.
        FlutterMeetingPlugin.instance().getScreenCaptureCallback().invoke(intent.getParcelableExtra("data"), Activity.RESULT_OK);

        // Not sticky: the projection dies with the process, so the system must not restart the
        // service with a null intent.
        return START_NOT_STICKY;
    }

    private void startForegroundWithNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        // Tapping the notification opens the plugin's current activity class, so
        // FlutterMeetingPlugin must already hold an activity. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android releases.
        Intent nfIntent = new Intent(this, FlutterMeetingPlugin.instance().getActivity().getClass());
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE)
        ).setSmallIcon(ResFactory.mScreenSmallIcon).setContentText(ResFactory.mScreenContent).setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_ID);
        }

        // From Android O on, the channel must exist before the notification can be shown.
        // Recreating a channel with the same id and values changes nothing, so calling this on
        // every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // Assigning defaults replaces any other default flags, so only the default sound is
        // requested.
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(SCREEN_CAPTURE_NOTIFY_ID, notification);
    }

    /**
     * Scans the running services and compares class names. It returns false when the list is null
     * or empty, or when no entry matches.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos != null && serviceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if (ScreenCaptureService.class.getName().equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
