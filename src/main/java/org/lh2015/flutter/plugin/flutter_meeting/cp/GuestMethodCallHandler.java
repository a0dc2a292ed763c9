/*
 * Bridges the client's guest manager to Dart. A "login" call with a nickname and auth code replies
 * with the manager's immediate return value. The authentication outcome, including the room
 * details, arrives later through onLogin and is sent on the event channel as an "onAuthenticated"
 * map while Dart is subscribed. "logout" takes the token as its bare argument and replies null.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.api.GuestManager;

public class GuestMethodCallHandler implements MethodChannel.MethodCallHandler, GuestManager.Listener {
    private final MethodChannel mMethodChannel;
    /**
     * Set by onListen and cleared by onCancel; onLogin drops its event when no listener holds it.
     */
    private EventChannel.EventSink mEvents;

    public GuestMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
        // 方法通道
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Guest.Method");
        mMethodChannel.setMethodCallHandler(this);

        // 事件通道
        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.cp/Guest.Event");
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

        // Registers for guest callbacks; dispose clears this registration and the method handler.
        CPClient.getInstance().getGuestManager().setListener(this);
    }

    public void dispose() {
        CPClient.getInstance().getGuestManager().setListener(null);
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object ret = null;

        // Unknown names answer notImplemented and return; the two known cases share the final
        // success reply.
        switch (call.method) {
            case "login":
                String nickName = (String) call.argument("nickName");
                String authCode = (String) call.argument("authCode");
                ret = CPClient.getInstance().getGuestManager().login(nickName, authCode);
                break;
            case "logout":
                String token = (String) call.arguments;
                CPClient.getInstance().getGuestManager().logout(token);
                break;
            default:
                result.notImplemented();
                return;
        }

        result.success(ret);
    }

    @Override
    public void onLogin(int result, String authCode, long ownerId, long accountId,
                        long roomId, int onlineRoomId, String roomToken, String serverInfo,
                        String password, String roomName, int verificationCodeType) {
        if (mEvents == null) return;

        HashMap<String, Object> param = new HashMap<>();
        // The event is sent as "onAuthenticated" rather than under the callback's own name, so
        // Dart listens for this string.
        param.put("event", "onAuthenticated");
        param.put("result", result);
        param.put("authCode", authCode);
        param.put("organizationId", ownerId);
        param.put("accountId", accountId);
        param.put("roomId", roomId);
        param.put("onlineRoomId", onlineRoomId);
        param.put("roomToken", roomToken);
        param.put("serverInfo", serverInfo);
        param.put("password", password);
        param.put("roomName", roomName);
        // Unlike the conference events, the code type arrives here as an int and is sent
        // unchanged.
        param.put("codeType", verificationCodeType);
        mEvents.success(param);
    }
}
