/*
 * Serves the "Client.Method" Flutter channel. It starts and stops the conference client together
 * with its QRtc client, forwards audio routing choices to the QRtc client and runs an optional CPU
 * monitor. The monitor is the only state kept between calls. "start" must succeed before the audio
 * calls can reach a QRtc client. dispose both detaches the channel and pauses any running monitor.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.qrtc.CpuMonitor;
import org.lh2015.qrtc.QRtcAudioManager;

public class ConfClientMethodCallHandler implements MethodChannel.MethodCallHandler {
    private final MethodChannel mMethodChannel;
    /**
     * Null while no monitoring is active; it is set by "startCpuMonitor" and paused and cleared by
     * "stopCpuMonitor" and dispose.
     */
    private CpuMonitor cpuMonitor;

    public ConfClientMethodCallHandler(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        mMethodChannel = new MethodChannel(pluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Client.Method");
        mMethodChannel.setMethodCallHandler(this);
    }

    public void dispose() {
        mMethodChannel.setMethodCallHandler(null);
        if (cpuMonitor != null) {
            cpuMonitor.pause();
            cpuMonitor = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "start": {
                boolean ok = ConfClient.getInstance().start();
                // The QRtc client is created only after the conference client has started
                // successfully.
                if (ok) {
                    Initializer.getInstance().createQRtcClient();
                }
                result.success(ok);
                break;
            }
            case "stop":
                // The order reverses "start": the QRtc client is freed before the conference
                // client stops.
                Initializer.getInstance().freeQRtcClient();
                ConfClient.getInstance().stop();
                result.success(null);
                break;
            case "setAudioEarpieceMode": {
                boolean earPiece = (boolean) call.arguments;
                // true routes audio to the earpiece, false to the speakerphone.
                if (earPiece) {
                    Initializer.getInstance().getQRtcClient().setDefaultAudioDevice(QRtcAudioManager.AudioDevice.EARPIECE);
                } else {
                    Initializer.getInstance().getQRtcClient().setDefaultAudioDevice(QRtcAudioManager.AudioDevice.SPEAKER_PHONE);
                }
                result.success(null);
                break;
            }
            case "selectAudioDevice": {
                int device = (int) call.arguments;
                // The int is used as an ordinal into AudioDevice.values(), so the Dart side must
                // use the same order; e.g. 0 picks the first constant. An index outside the range
                // throws ArrayIndexOutOfBoundsException.
                Initializer.getInstance().getQRtcClient().selectAudioDevice(QRtcAudioManager.AudioDevice.values()[device]);
                result.success(null);
                break;
            }
            case "startCpuMonitor": {
                // A repeated start keeps the existing monitor. On unsupported devices no monitor
                // is created, and the getters below then answer null.
                if ((cpuMonitor == null) && CpuMonitor.isSupported()) {
                    cpuMonitor = new CpuMonitor(FlutterMeetingPlugin.instance().getActivity().getApplicationContext());
                }
                result.success(null);
                break;
            }
            case "stopCpuMonitor": {
                if (cpuMonitor != null) {
                    cpuMonitor.pause();
                    cpuMonitor = null;
                }
                result.success(null);
                break;
            }
            case "getCpuUsageCurrent": {
                // Null, rather than 0, tells the caller that no monitor is running.
                if (cpuMonitor != null) {
                    int cpuUsage = cpuMonitor.getCpuUsageCurrent();
                    result.success(cpuUsage);
                    return;
                }
                result.success(null);
                break;
            }
            case "getCpuUsageAverage": {
                if (cpuMonitor != null) {
                    int cpuUsage = cpuMonitor.getCpuUsageAverage();
                    result.success(cpuUsage);
                    return;
                }
                result.success(null);
                break;
            }
            case "getFrequencyScaleAverage": {
                if (cpuMonitor != null) {
                    int cpuFreq = cpuMonitor.getFrequencyScaleAverage();
                    result.success(cpuFreq);
                    return;
                }
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }
}
