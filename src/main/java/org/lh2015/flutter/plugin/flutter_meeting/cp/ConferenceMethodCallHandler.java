/*
 * Bridges the client's conference manager to Dart. The two method calls ask to enter a conference,
 * either by code id or by organization and room id, and reply at once with the manager's return
 * value. The outcome arrives later through the listener callbacks, which pack the room details
 * into a map tagged by its "event" key. That map is sent on the event channel while Dart is
 * subscribed. dispose removes the manager listener and the method handler.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.api.ConferenceManager;
import org.lh2015.meeting.cp.defines.CPConstants;

// 会议管理
public class ConferenceMethodCallHandler implements MethodChannel.MethodCallHandler, ConferenceManager.Listener {
    private final MethodChannel mMethodChannel;
    /**
     * Holds the sink only between onListen and onCancel; callbacks check it and drop their events
     * when it is null.
     */
    private EventChannel.EventSink mEvents;

    public ConferenceMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
        // 方法通道
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Conf.Method");
        mMethodChannel.setMethodCallHandler(this);

        // 事件通道
        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Conf.Event");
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

        // This registration is what delivers the enter results below to this handler.
        CPClient.getInstance().getConferenceManager().setListener(this);
    }

    public void dispose() {
        CPClient.getInstance().getConferenceManager().setListener(null);
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object ret = null;

        // Names other than the two enter requests answer notImplemented and return before the
        // shared success reply.
        switch (call.method) {
            case "applyEnterConferenceByCodeId":
                // The code id is passed through as a string without conversion.
                String codeId = call.argument("codeId");
                ret = CPClient.getInstance().getConferenceManager().applyEnterConferenceByCodeID(codeId);
                break;
            case "applyEnterConferenceByRoomId":
                // Both ids go through Helpers.toLong before the room is requested.
                long ownerId = Helpers.toLong(call.argument("organizationId"));
                long roomId = Helpers.toLong(call.argument("roomId"));
                ret = CPClient.getInstance().getConferenceManager().applyEnterConferenceByRoomID(ownerId, roomId);
                break;
            default:
                result.notImplemented();
                return;
        }

        result.success(ret);
    }

    @Override
    public void onApplyEnterConferenceByCodeID(int result, long organizationId, String codeId, long roomId,
                                               int onlineRoomId, String roomToken, String serverInfo, String password,
                                               String roomName, CPConstants.VerificationCodeType codeType) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        // The event name spells the id as "CodeId", not the "CodeID" of the callback name, and
        // Dart matches on this string.
        param.put("event", "onApplyEnterConferenceByCodeId");
        param.put("result", result);
        param.put("codeId", codeId);
        param.put("organizationId", organizationId);
        param.put("roomId", roomId);
        param.put("onlineRoomId", onlineRoomId);
        param.put("roomToken", roomToken);
        param.put("serverInfo", serverInfo);
        param.put("password", password);
        param.put("roomName", roomName);
        // The verification code type is sent as its enum ordinal, so its position in
        // CPConstants.VerificationCodeType is the number Dart receives.
        param.put("codeType", codeType.ordinal());
        mEvents.success(param);
    }

    @Override
    public void onApplyEnterConferenceByRoomID(int result, long organizationId, long roomId,
                                               int onlineRoomId, String roomToken, String serverInfo,
                                               String password, String roomName) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        // The room variant sends the same keys as the code variant except "codeId" and "codeType".
        param.put("event", "onApplyEnterConferenceByRoomId");
        param.put("result", result);
        param.put("organizationId", organizationId);
        param.put("roomId", roomId);
        param.put("onlineRoomId", onlineRoomId);
        param.put("roomToken", roomToken);
        param.put("serverInfo", serverInfo);
        param.put("password", password);
        param.put("roomName", roomName);
        mEvents.success(param);
    }
}
