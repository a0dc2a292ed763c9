/*
 * Bridges Dart code to the business object returned by ConfClient.getInstance().confBusiness().
 * Calls on the Business.Method channel are decoded in onMethodCall, forwarded to that object and
 * answered with its return value. The same instance is registered as a ConfBusiness.Listener; each
 * callback packs its arguments into a HashMap whose "event" entry names it and pushes the map down
 * the Business.Event stream. Structured values travel as getPBuffer byte arrays rebuilt with
 * fromPBBuffer, except entryConference and entryGroup, which take JSON strings parsed by Gson.
 * Events flow only between onListen and onCancel, and dispose detaches the instance from the
 * business object and the method channel.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.conf.api.ConfBusiness;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.defines.AccountAndId;
import org.lh2015.meeting.conf.defines.ConfAttendee;
import org.lh2015.meeting.conf.defines.ConfAttribute;
import org.lh2015.meeting.conf.defines.ConfEntryOptions;
import org.lh2015.meeting.conf.defines.ConfGroup;
import org.lh2015.meeting.conf.defines.ConfRemoteMonitor;
import org.lh2015.meeting.conf.defines.ConfRunState;
import org.lh2015.meeting.conf.defines.ConfSyncData;
import org.lh2015.meeting.conf.defines.ConfSyncState;
import org.lh2015.meeting.conf.defines.ConfTextMessage;
import org.lh2015.meeting.conf.defines.ConfVote;
import org.lh2015.meeting.conf.defines.ConfWaitEntryAttendee;
import org.lh2015.meeting.conf.defines.FileStore;
import org.lh2015.meeting.conf.defines.SigninInfo;
import org.lh2015.meeting.conf.defines.VideoDeviceState;

/**
 * Acts as both the method-call handler and the business listener, so one instance carries requests
 * in and events out. The constructor registers it in three places: the method channel, the event
 * channel's stream handler and the business object's observers.
 */
public class BusinessMethodCallHandler implements MethodChannel.MethodCallHandler, ConfBusiness.Listener {
    /**
     * Kept so dispose can detach this handler from the method channel. The event channel object
     * itself is not kept; only its sink is stored below.
     */
    private final MethodChannel mMethodChannel;
    /**
     * Sink of the Dart stream that is currently listening, or null when none is attached. Written
     * only by the stream handler's onListen and onCancel, and read by every listener callback,
     * which drops its event while this is null. Events raised before Dart subscribes, or after it
     * cancels, are lost rather than queued.
     */
    private EventChannel.EventSink mEvents;

    /**
     * Both channels use the binding's binary messenger. Their names must equal the names the Dart
     * side opens, since Dart calls on any other name find no handler and no events reach a stream
     * opened under another name.
     */
    public BusinessMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Business.Method");
        mMethodChannel.setMethodCallHandler(this);
        // The anonymous stream handler holds no state of its own and only swaps the stored sink,
        // so a new onListen after a cancel resumes event delivery through the new sink.
        new EventChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Business.Event")
                .setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        // Replaces any earlier sink, so only the most recent listener receives
                        // events.
                        mEvents = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        // From here on every callback returns early until Dart listens again.
                        mEvents = null;
                    }
                });
        // Subscribes to business events last, after both channels exist. A callback fired before
        // Dart listens still finds mEvents null and is dropped.
        ConfClient.getInstance().confBusiness().addObserver(this);
    }

    /**
     * Removes this object from the business observers and clears the method handler, so later Dart
     * calls on the method channel find no handler. The event channel's stream handler stays
     * registered, and mEvents changes only through onListen and onCancel.
     */
    public void dispose() {
        ConfClient.getInstance().confBusiness().removeObserver(this);
        mMethodChannel.setMethodCallHandler(null);
    }

    /**
     * Dispatches on the method name. Each case decodes its arguments, makes one synchronous call
     * on the business object and replies with that call's return value as is. Arguments come in
     * two shapes: a map read key by key with call.argument, or one raw value cast from
     * call.arguments. MethodCall.argument throws ClassCastException when arguments is not a map. A
     * missing key yields null, which throws when unboxed into int or boolean. The method channel
     * turns such an exception into an error reply. Outcomes the business layer reports later
     * arrive as events from the listener methods below.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "addUploadFileTask":
            {
                // The store arrives as a byte array under "store" and is rebuilt with
                // FileStore.fromPBBuffer. The file-task events below send FileStore back through
                // getPBuffer, so Dart can decode with the same routine in both directions.
                FileStore store = FileStore.fromPBBuffer((byte[]) call.argument("store"));
                List<String> downloaders = call.argument("downloaders");
                // The list is copied into an exactly sized String array. For example, ["a", "b"]
                // becomes a two-element array and an empty list passes a zero-length array. A
                // missing "downloaders" key throws on size() before any reply is sent.
                result.success(ConfClient.getInstance().confBusiness().addUploadFileTask(store, downloaders.toArray(new String[downloaders.size()])));
                break;
            }
            case "deleteUploadFileTask":
            {
                // Here the whole argument is the byte array itself, not a map, so Dart must pass
                // the buffer directly. modifyUploadFileTaskState and downloadFileCompleted below
                // use the same bare form.
                FileStore store = FileStore.fromPBBuffer((byte[]) call.arguments);
                result.success(ConfClient.getInstance().confBusiness().deleteUploadFileTask(store));
                break;
            }
            case "modifyUploadFileTaskState":
            {
                FileStore store = FileStore.fromPBBuffer((byte[]) call.arguments);
                // The outcome is reported later through onModifyUploadFileTaskState for this
                // client and through onModifyUploadFileTaskStateNotify, both carrying the
                // FileStore buffer.
                result.success(ConfClient.getInstance().confBusiness().modifyUploadFileTaskState(store));
                break;
            }
            case "getUploadFileTaskList":
            {
                // The reply holds only the immediate value of the business call. A result code
                // with the FileStore buffers is forwarded separately by onGetUploadFileTaskList.
                result.success(ConfClient.getInstance().confBusiness().getUploadFileTaskList());
                break;
            }
            case "restrictFileDownloadAttendeeList":
            {
                FileStore store = FileStore.fromPBBuffer((byte[]) call.argument("store"));
                List<String> downloaders = call.argument("downloaders");
                // Same argument layout as addUploadFileTask, a "store" buffer plus a "downloaders"
                // string list, converted the same way.
                result.success(ConfClient.getInstance().confBusiness().restrictFileDownloadAttendeeList(store, downloaders.toArray(new String[downloaders.size()])));
                break;
            }
            case "getFileDownloadStateTable":
            {
                FileStore store = FileStore.fromPBBuffer((byte[]) call.argument("store"));
                // Unboxing the Boolean means a missing or null "self" entry throws instead of
                // defaulting to false.
                boolean self = call.argument("self");
                result.success(ConfClient.getInstance().confBusiness().getFileDownloadStateTable(store, self));
                break;
            }
            case "downloadFile":
            {
                FileStore store = FileStore.fromPBBuffer((byte[]) call.argument("store"));
                String local = call.argument("local");
                String alias = call.argument("alias");
                // local and alias are passed through unchanged and may be null if Dart omits them.
                // onDownloadFile later sends its localPath and linkPath under the same "local" and
                // "alias" keys.
                result.success(ConfClient.getInstance().confBusiness().downloadFile(store, local, alias));
                break;
            }
            case "downloadFileCompleted":
            {
                FileStore store = FileStore.fromPBBuffer((byte[]) call.arguments);
                result.success(ConfClient.getInstance().confBusiness().downloadFileCompleted(store));
                break;
            }
            case "dataSynchronizeCommand":
            {
                // The Dart method name dataSynchronizeCommand maps to the business call
                // dataSyncCommand, and the payload is a bare ConfSyncData buffer.
                ConfSyncData data = ConfSyncData.fromPBBuffer((byte[]) call.arguments);
                result.success(ConfClient.getInstance().confBusiness().dataSyncCommand(data));
                break;
            }
            case "updateVideoShowName":
            {
                // deviceId is unboxed from an Integer, so the Dart value must fit in 32 bits. The
                // standard codec delivers larger values as a Long, and this cast then fails; the
                // other int reads in this switch share that limit.
                int deviceId = call.argument("deviceId");
                String showName = call.argument("name");
                result.success(ConfClient.getInstance().confBusiness().updateVideoShowName(deviceId, showName));
                break;
            }
            case "changeVideoDeviceName":
            {
                int deviceId = call.argument("deviceId");
                String deviceName = call.argument("name");
                // Reads the same "deviceId" and "name" keys as updateVideoShowName but calls a
                // different business method, so only the method name tells the two apart.
                result.success(ConfClient.getInstance().confBusiness().changeVideoDeviceName(deviceId, deviceName));
                break;
            }
            case "switchMainVideo":
            {
                // The raw argument is the device id itself, and a null argument throws when
                // unboxed.
                int deviceId = (Integer) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().switchMainVideo(deviceId));
                break;
            }
            case "startPreviewVideo":
            {
                // The previewed user is read from the "shower" key and the third business argument
                // from "context". onStartPreviewVideo sends that value back under "context" as a
                // long.
                String receiver = call.argument("shower");
                int deviceId = call.argument("deviceId");
                int flag = call.argument("context");
                result.success(ConfClient.getInstance().confBusiness().startPreviewVideo(receiver, deviceId, flag));
                break;
            }
            case "stopPreviewVideo":
            {
                String receiver = call.argument("shower");
                int deviceId = call.argument("deviceId");
                // The third argument is fixed at 0 here, and no "context" key is read when
                // stopping.
                result.success(ConfClient.getInstance().confBusiness().stopPreviewVideo(receiver, deviceId, 0));
                break;
            }
            case "getVideoPreviewers":
            {
                String receiver = call.argument("shower");
                int deviceId = call.argument("deviceId");
                // The business call's value is returned now. The previewer list itself comes
                // through the onGetVideoPreviewers event as a list of strings.
                result.success(ConfClient.getInstance().confBusiness().getVideoPreviewers(receiver, deviceId));
                break;
            }
            case "authTempAdmin":
            {
                String auther = (String) call.arguments;
                // The raw argument is one String, passed as auther. onAuthTempAdmin later sends it
                // back under "account".
                result.success(ConfClient.getInstance().confBusiness().authTempAdmin(auther));
                break;
            }
            case "accreditTempAdmin":
            {
                String account = call.argument("account");
                // The accredit cases that follow all use this map shape, an "account" string plus
                // an "accredit" boolean, each forwarded unchanged.
                boolean accredit = call.argument("accredit");
                result.success(ConfClient.getInstance().confBusiness().accreditTempAdmin(account, accredit));
                break;
            }
            case "applyTempAdmin":
            {
                // Each apply case takes a bare Boolean as the whole argument rather than a map,
                // and a null argument throws on unboxing.
                boolean apply = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().applyTempAdmin(apply));
                break;
            }
            case "accreditSpeak":
            {
                String account = call.argument("account");
                boolean accredit = call.argument("accredit");
                result.success(ConfClient.getInstance().confBusiness().accreditSpeak(account, accredit));
                break;
            }
            case "applySpeak":
            {
                boolean apply = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().applySpeak(apply));
                break;
            }
            case "accreditKeynoteSpeaker":
            {
                String account = call.argument("account");
                boolean accredit = call.argument("accredit");
                result.success(ConfClient.getInstance().confBusiness().accreditKeynoteSpeaker(account, accredit));
                break;
            }
            case "applyKeynoteSpeaker":
            {
                boolean apply = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().applyKeynoteSpeaker(apply));
                break;
            }
            case "accreditDataOperator":
            {
                String account = call.argument("account");
                boolean accredit = call.argument("accredit");
                // The Dart name DataOperator maps to the shorter business names accreditDataOper
                // and applyDataOper. The matching events are published as onAccreditDataOperator
                // and onApplyDataOperator.
                result.success(ConfClient.getInstance().confBusiness().accreditDataOper(account, accredit));
                break;
            }
            case "applyDataOperator":
            {
                boolean apply = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().applyDataOper(apply));
                break;
            }
            case "accreditDataSynchrony":
            {
                String account = call.argument("account");
                boolean accredit = call.argument("accredit");
                // DataSynchrony on the Dart side maps to accreditDataSync and applyDataSync. The
                // events come back as onAccreditDataSync and onApplyDataSynchrony.
                result.success(ConfClient.getInstance().confBusiness().accreditDataSync(account, accredit));
                break;
            }
            case "applyDataSynchrony":
            {
                boolean apply = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().applyDataSync(apply));
                break;
            }
            case "adminOperateConfSetting":
            {
                int cmd = call.argument("cmd");
                int value = call.argument("value");
                // cmd and value are both unboxed ints forwarded without range checks.
                // onAdminOperConfSetting reports them back under the same keys.
                result.success(ConfClient.getInstance().confBusiness().adminOperConfSetting(cmd, value));
                break;
            }
            case "restoreConfSettingForSelfOperate":
            {
                // Takes no arguments, so any arguments Dart sends are ignored.
                result.success(ConfClient.getInstance().confBusiness().restoreConfSettingForSelfOper());
                break;
            }
            case "applyConferenceLauncher":
            {
                boolean apply = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().applyConferenceLauncher(apply));
                break;
            }
            case "kickOutAttendee":
            {
                String account = call.argument("account");
                int flag = call.argument("type");
                // The Dart key "type" supplies the flag argument, and both kick-out events return
                // it under "type" as well.
                result.success(ConfClient.getInstance().confBusiness().kickOutAttendee(account, flag));
                break;
            }
            case "startDesktopShare":
            {
                // The desktop-share calls take no arguments. Their results come back as events
                // named onStartScreenShare and onStopScreenShare, with Screen in place of Desktop.
                result.success(ConfClient.getInstance().confBusiness().startDesktopShare());
                break;
            }
            case "stopDesktopShare":
            {
                result.success(ConfClient.getInstance().confBusiness().stopDesktopShare());
                break;
            }
            case "operateRemoteDesktopShare":
            {
                String receiver = call.argument("sharer");
                boolean requestShare = call.argument("start");
                // The "sharer" and "start" keys feed receiver and requestShare.
                // onOpRemoteDesktopShared reports them back under the same two keys in the
                // onOperateRemoteScreenShare event.
                result.success(ConfClient.getInstance().confBusiness().opRemoteDesktopShared(receiver, requestShare));
                break;
            }
            case "signin":
            {
                result.success(ConfClient.getInstance().confBusiness().signin());
                break;
            }
            case "launchSignin":
            {
                boolean start = (Boolean) call.arguments;
                // launchSignin takes a bare Boolean, while signin and getSigninRecord take
                // nothing.
                result.success(ConfClient.getInstance().confBusiness().launchSignin(start));
                break;
            }
            case "getSigninRecord":
            {
                result.success(ConfClient.getInstance().confBusiness().getSigninRecord());
                break;
            }
            case "startRecord":
            {
                boolean server = call.argument("server");
                String swf = call.argument("name");
                // The "name" string is passed as the swf argument next to the "server" flag.
                // stopRecord below takes that flag alone as a bare Boolean.
                result.success(ConfClient.getInstance().confBusiness().startRecord(server, swf));
                break;
            }
            case "pauseRecord":
            {
                boolean server = call.argument("server");
                boolean paused = call.argument("paused");
                result.success(ConfClient.getInstance().confBusiness().pauseRecord(server, paused));
                break;
            }
            case "stopRecord":
            {
                boolean server = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().stopRecord(server));
                break;
            }
            case "startPlayback":
            {
                String recordId = (String) call.arguments;
                // The raw argument is the record id string. onStartPlayback later sends its URL
                // argument under "name".
                result.success(ConfClient.getInstance().confBusiness().startPlayback(recordId));
                break;
            }
            case "stopPlayback":
            {
                result.success(ConfClient.getInstance().confBusiness().stopPlayback());
                break;
            }
            case "enableVideo":
            {
                boolean enable = (Boolean) call.arguments;
                // A bare Boolean. Per-account changes are reported through onEnableVideoNotify
                // under "enabled".
                result.success(ConfClient.getInstance().confBusiness().enableVideo(enable));
                break;
            }
            case "relayMsgToWaitEntryAttendee":
            {
                String attendeeGuid = call.argument("account");
                String msg = call.argument("msg");
                // The "account" key carries the attendee guid for both this call and
                // answerAskEntry. The message here is a plain String, unlike relayMsgToOne, which
                // sends bytes.
                result.success(ConfClient.getInstance().confBusiness().relayMsgToWaitEntryAttendee(attendeeGuid, msg));
                break;
            }
            case "answerAskEntry":
            {
                String attendeeGuid = call.argument("account");
                boolean allow = call.argument("allow");
                result.success(ConfClient.getInstance().confBusiness().answerAskEntry(attendeeGuid, allow));
                break;
            }
            case "getWaitEntryAttendeeList":
            {
                result.success(ConfClient.getInstance().confBusiness().getWaitEntryAttendeeList());
                break;
            }
            case "startGroup":
            {
                // The group arrives as a bare byte array decoded with ConfGroup.fromPBBuffer. The
                // group events below send ConfGroup back through getPBuffer under "group".
                ConfGroup group = ConfGroup.fromPBBuffer((byte[]) call.arguments);
                result.success(ConfClient.getInstance().confBusiness().startGroup(group));
                break;
            }
            case "stopGroup":
            {
                result.success(ConfClient.getInstance().confBusiness().stopGroup());
                break;
            }
            case "getGroupState":
            {
                result.success(ConfClient.getInstance().confBusiness().getGroupState());
                break;
            }
            case "leaveConference":
            {
                boolean asyn = (Boolean) call.arguments;
                // true selects leaveConference() and false selects
                // leaveConferenceNotWaitForRespond(). A null argument throws on unboxing before
                // either runs.
                result.success(asyn ? ConfClient.getInstance().confBusiness().leaveConference() : ConfClient.getInstance().confBusiness().leaveConferenceNotWaitForRespond());
                break;
            }
            case "addVote":
            {
                // Unlike the FileStore cases that take a bare buffer, the vote buffer is read from
                // the "vote" key of a map, so Dart must wrap it.
                ConfVote vote = ConfVote.fromPBBuffer((byte[]) call.argument("vote"));
                result.success(ConfClient.getInstance().confBusiness().addVote(vote));
                break;
            }
            case "modifyVote":
            {
                ConfVote vote = ConfVote.fromPBBuffer((byte[]) call.argument("vote"));
                result.success(ConfClient.getInstance().confBusiness().modifyVote(vote));
                break;
            }
            case "getVote":
            {
                // The id may reach Java as an Integer or a Long, as the codec sized it. A missing
                // key throws here before result is answered. Every other "id" read in the vote
                // cases below behaves the same way.
                long id = Helpers.toLong(call.argument("id"));
                result.success(ConfClient.getInstance().confBusiness().getVote(id));
                break;
            }
            case "deleteVote":
            {
                long id = Helpers.toLong(call.argument("id"));
                result.success(ConfClient.getInstance().confBusiness().deleteVote(id));
                break;
            }
            case "publishVote":
            {
                long id = Helpers.toLong(call.argument("id"));
                result.success(ConfClient.getInstance().confBusiness().publishVote(id));
                break;
            }
            case "lanuchVote":
            {
                long id = Helpers.toLong(call.argument("id"));
                // Both the method name here and the onVoteLanuch event names use the spelling
                // lanuch. Dart matches these strings exactly, so a rename must change both sides.
                result.success(ConfClient.getInstance().confBusiness().lanuchVote(id));
                break;
            }
            case "putToVote":
            {
                long id = Helpers.toLong(call.argument("id"));
                // options must arrive as an Int32List so the codec yields int[]. A plain Dart list
                // arrives as a Java List, and the cast on assignment fails.
                int[] options = call.argument("options");
                result.success(ConfClient.getInstance().confBusiness().putToVote(id, options));
                break;
            }
            case "stopVote":
            {
                long id = Helpers.toLong(call.argument("id"));
                result.success(ConfClient.getInstance().confBusiness().stopVote(id));
                break;
            }
            case "updateAttendeeName":
            {
                String name = (String) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().updateAttendeeName(name));
                break;
            }
            case "setConfPassword":
            {
                String password = (String) call.arguments;
                // The password is a bare String, forwarded unchanged, null included.
                result.success(ConfClient.getInstance().confBusiness().setConfPassword(password));
                break;
            }
            case "setVoiceDeviceStatus":
            {
                String attendeeGuid = call.argument("account");
                boolean input = call.argument("inputDevice");
                boolean blocked = call.argument("disable");
                // The keys "inputDevice" and "disable" supply input and blocked. Both voice-device
                // events report blocked under "disabled".
                result.success(ConfClient.getInstance().confBusiness().setVoiceDeviceStatus(attendeeGuid, input, blocked));
                break;
            }
            case "relayMsgToOne":
            {
                String attendeeGuid = call.argument("receiver");
                // msg is raw bytes taken from the map, so Dart must send a Uint8List.
                // relayMsgToAll below takes the bytes as the whole argument.
                byte[] msg = call.argument("msg");
                result.success(ConfClient.getInstance().confBusiness().relayMsgToOne(attendeeGuid, msg));
                break;
            }
            case "relayMsgToAll":
            {
                byte[] msg = (byte[]) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().relayMsgToAll(msg));
                break;
            }
            case "relayTextMsgToOne":
            {
                String attendeeGuid = call.argument("receiver");
                // Text messages travel as a buffer decoded by ConfTextMessage.fromPBBuffer, while
                // relayMsgToOne above forwards bytes without decoding.
                ConfTextMessage msg = ConfTextMessage.fromPBBuffer((byte[]) call.argument("msg"));
                result.success(ConfClient.getInstance().confBusiness().relayTextMsgToOne(attendeeGuid, msg));
                break;
            }
            case "relayTextMsgToAll":
            {
                ConfTextMessage msg = ConfTextMessage.fromPBBuffer((byte[]) call.arguments);
                result.success(ConfClient.getInstance().confBusiness().relayTextMsgToAll(msg));
                break;
            }
            case "requestRemoteMonitor":
            {
                String account = call.argument("receiver");
                // Only the "receiver" key is read. The answer arrives through
                // onRemoteMonitorRespond with a ConfRemoteMonitor buffer.
                result.success(ConfClient.getInstance().confBusiness().requestRemoteMonitor(account));
                break;
            }
            case "pauseMediaPlay":
            {
                boolean paused = (Boolean) call.arguments;
                result.success(ConfClient.getInstance().confBusiness().pauseMediaPlay(paused));
                break;
            }
            case "startMediaPlay":
            {
                String swf = call.argument("name");
                int playMode = call.argument("flag");
                // The Dart key "flag" supplies playMode. onStartMediaPlay sends it back under
                // "flag" and the URL under "name".
                result.success(ConfClient.getInstance().confBusiness().startMediaPlay(swf, playMode));
                break;
            }
            case "stopMediaPlay":
            {
                result.success(ConfClient.getInstance().confBusiness().stopMediaPlay());
                break;
            }
            case "captureVideoState":
            {
                int deviceId = call.argument("deviceId");
                boolean show = call.argument("enable");
                // Dart's "enable" value is passed as show. onCaptureVideoStateNotify reports the
                // device state under "enabled".
                result.success(ConfClient.getInstance().confBusiness().captureVideoState(deviceId, show));
                break;
            }
            case "entryGroup":
            {
                // accounts is a list of JSON strings, each parsed on its own into AccountAndId,
                // not one JSON array. A missing key throws in the loop, and an empty list passes
                // an empty ArrayList to the business call.
                List<String> teams = call.argument("accounts");
                ArrayList<AccountAndId> accounts = new ArrayList<>();
                // One Gson instance serves the whole loop.
                Gson json = new Gson();
                for (String acc : teams) {
                    // Gson returns null for a "null" or empty element string, and that null is
                    // added to the list as is.
                    accounts.add(json.fromJson(acc, AccountAndId.class));
                }
                result.success(ConfClient.getInstance().confBusiness().entryGroup(accounts));
                break;
            }
            case "entryConference":
            {
                // The whole argument is one JSON string for ConfEntryOptions. Gson yields null for
                // an empty string, and the getUUID call on the next line then throws.
                ConfEntryOptions option = new Gson().fromJson((String) call.arguments, ConfEntryOptions.class);
                // A null or empty UUID is replaced with the value of FlutterMeetingPlugin's
                // getGenerateGUID, so Dart may omit it; a non-empty value is kept as given.
                if (option.getUUID() == null || option.getUUID().isEmpty()) {
                    option.setUUID(FlutterMeetingPlugin.instance().getGenerateGUID());
                }
                result.success(ConfClient.getInstance().confBusiness().entryConference(option));
                break;
            }

            default:
                // Any method name not listed above is answered as not implemented.
                result.notImplemented();
                break;
        }
    }

    /**
     * Each listener method below follows one pattern. If no Dart stream is listening, the event is
     * discarded. Otherwise its arguments go into a fresh HashMap with an "event" string that Dart
     * dispatches on, and the map is sent through the sink. Values are limited to what the standard
     * codec writes: strings, boxed numbers, booleans, byte arrays, int arrays and lists. That is
     * why objects are turned into getPBuffer bytes and String arrays into lists.
     */
    @Override
    public void onEntryConference(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onEntryConference");
        // The result code is passed through unchanged; no code in this class interprets it.
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onDisconnect(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onDisconnect");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onExpiredConference(int id, int time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onExpiredConference");
        r.put("id", id);
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onAskEntryNotify(String account, String name, boolean cancel, int reason) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAskEntryNotify");
        // account and name are sent as given, and the codec writes a null string as null.
        r.put("account", account);
        r.put("name", name);
        // reason is sent under the key "reasonably".
        r.put("cancel", cancel);
        r.put("reasonably", reason);
        mEvents.success(r);
    }

    @Override
    public void onLeaveConference(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onLeaveConference");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onRemoveConference(int id) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRemoveConference");
        r.put("id", id);
        mEvents.success(r);
    }

    @Override
    public void onAddUploadFileTask(int result, FileStore file, String[] downloaders) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAddUploadFileTask");
        r.put("result", result);
        r.put("buffer", file.getPBuffer());
        // String arrays are not a codec type, so the array is copied into an ArrayList; an empty
        // array sends an empty list.
        r.put("downloaders", new ArrayList<>(Arrays.asList(downloaders)));
        mEvents.success(r);
    }

    @Override
    public void onAddUploadFileTaskNotify(FileStore file, String[] downloaders) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAddUploadFileTaskNotify");
        r.put("buffer", file.getPBuffer());
        r.put("downloaders", new ArrayList<>(Arrays.asList(downloaders)));
        mEvents.success(r);
    }

    @Override
    public void onDeleteUploadFileTask(int result, FileStore file) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onDeleteUploadFileTask");
        r.put("result", result);
        r.put("buffer", file.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onDeleteUploadFileTaskNotify(String operator, FileStore file) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onDeleteUploadFileTaskNotify");
        // Operator keys are not uniform across events: this one uses "operator", while the group
        // and vote notifications use "oper".
        r.put("operator", operator);
        r.put("buffer", file.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onGetUploadFileTaskList(int result, FileStore[] files) {
        if (mEvents == null) {
            return;
        }
        // Each FileStore becomes its own byte array, so Dart receives a list of buffers under
        // "buffers". An empty files array sends an empty list, and a null one throws in the loop.
        List<byte[]> bufs = new ArrayList<>();
        for (FileStore f : files) {
            bufs.add(f.getPBuffer());
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onGetUploadFileTaskList");
        r.put("result", result);
        r.put("buffers", bufs);
        mEvents.success(r);
    }

    @Override
    public void onModifyUploadFileTaskState(int result, FileStore file) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onModifyUploadFileTaskState");
        r.put("result", result);
        r.put("buffer", file.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onModifyUploadFileTaskStateNotify(FileStore file) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onModifyUploadFileTaskStateNotify");
        r.put("buffer", file.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onDownloadFile(int result, FileStore file, String localPath, String linkPath) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onDownloadFile");
        r.put("result", result);
        r.put("buffer", file.getPBuffer());
        r.put("local", localPath);
        r.put("alias", linkPath);
        mEvents.success(r);
    }

    @Override
    public void onDownloadFileNotify(FileStore file) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onDownloadFileNotify");
        r.put("buffer", file.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onDataSyncCommand(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onDataSyncCommand");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onDataSyncCommandNotify(String syncer, ConfSyncData syncData) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // The Java callback is onDataSyncCommandNotify, but the event string is
        // onDataSynchronizeCommandNotify and the syncer goes out under "synchrony". Dart matches
        // these strings, not the Java names.
        r.put("event", "onDataSynchronizeCommandNotify");
        r.put("synchrony", syncer);
        r.put("buffer", syncData.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onVideoShowNameChangedNotify(String account, int deviceId, String name) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVideoShowNameChangedNotify");
        r.put("account", account);
        r.put("deviceId", deviceId);
        r.put("name", name);
        mEvents.success(r);
    }

    @Override
    public void onVideoDeviceNameChangedNotify(String account, int deviceId, String name) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVideoDeviceNameChangedNotify");
        r.put("account", account);
        r.put("deviceId", deviceId);
        r.put("name", name);
        mEvents.success(r);
    }

    @Override
    public void onSwitchMainVideoNotify(String account, int prev, int cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSwitchMainVideoNotify");
        r.put("account", account);
        // prev and cur go out under "old" and "new", not the "oldState" and "newState" pair that
        // most state-change events use.
        r.put("old", prev);
        r.put("new", cur);
        mEvents.success(r);
    }

    @Override
    public void onStartPreviewVideo(int result, String previewer, int deviceId, long flag) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartPreviewVideo");
        r.put("result", result);
        r.put("shower", previewer);
        r.put("deviceId", deviceId);
        // flag is a long here although startPreviewVideo reads "context" as an int. The codec
        // writes a Long as a 64-bit value, and Dart reads it as an int either way.
        r.put("context", flag);
        mEvents.success(r);
    }

    @Override
    public void onStartPreviewVideoNotify(String previewer, int deviceId) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartPreviewVideoNotify");
        r.put("shower", previewer);
        r.put("deviceId", deviceId);
        mEvents.success(r);
    }

    @Override
    public void onStopPreviewVideo(int result, String previewer, int deviceId, long flag) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopPreviewVideo");
        r.put("result", result);
        r.put("shower", previewer);
        r.put("deviceId", deviceId);
        r.put("context", flag);
        mEvents.success(r);
    }

    @Override
    public void onStopPreviewVideoNotify(String previewer, int deviceId) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopPreviewVideoNotify");
        r.put("shower", previewer);
        r.put("deviceId", deviceId);
        mEvents.success(r);
    }

    @Override
    public void onClearAudioLevel(String account) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onClearAudioLevel");
        r.put("account", account);
        mEvents.success(r);
    }

    @Override
    public void onGetVideoPreviewers(int result, String shower, int deviceId, String[] previewers) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onGetVideoPreviewers");
        r.put("result", result);
        r.put("shower", shower);
        r.put("deviceId", deviceId);
        // previewers is copied into a list the same way as the downloader arrays above.
        r.put("previewers", new ArrayList<>(Arrays.asList(previewers)));
        mEvents.success(r);
    }

    @Override
    public void onTempAdminNotify(String account, int prev, int cur, boolean authed) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onTempAdminNotify");
        r.put("account", account);
        // prev and cur go out as "oldState" and "newState", and authed goes under "admin". The
        // HashMap keeps no insertion order, so the order of the puts has no effect on the output.
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("admin", authed);
        mEvents.success(r);
    }

    @Override
    public void onAuthTempAdmin(int result, String auther) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAuthTempAdmin");
        r.put("result", result);
        // The auther argument is sent under "account", the key most events use for an attendee.
        r.put("account", auther);
        mEvents.success(r);
    }

    @Override
    public void onAccreditTempAdmin(int result, String admin, int prev, int cur, boolean bAuth) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAccreditTempAdmin");
        r.put("result", result);
        r.put("account", admin);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("accredit", bAuth);
        mEvents.success(r);
    }

    @Override
    public void onApplyTempAdmin(int result, String applicant, int prev, int cur, boolean bApply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onApplyTempAdmin");
        r.put("result", result);
        r.put("account", applicant);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("apply", bApply);
        mEvents.success(r);
    }

    @Override
    public void onSpeakNotify(String account, int prev, int cur, boolean speak) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSpeakNotify");
        r.put("account", account);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("speak", speak);
        mEvents.success(r);
    }

    @Override
    public void onAccreditSpeakOper(int result, String speaker, int prev, int cur, boolean bAuth) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // The Java name ends in Oper, but the event string is onAccreditSpeaker. The same holds
        // for onApplySpeakOper and the two keynote speaker callbacks.
        r.put("event", "onAccreditSpeaker");
        r.put("result", result);
        r.put("account", speaker);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("accredit", bAuth);
        mEvents.success(r);
    }

    @Override
    public void onApplySpeakOper(int result, String applicant, int prev, int cur, boolean bApply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onApplySpeaker");
        r.put("result", result);
        r.put("account", applicant);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("apply", bApply);
        mEvents.success(r);
    }

    @Override
    public void onKeynoteSpeakerNotify(String account, int prev, int cur, boolean speak) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onKeynoteSpeakerNotify");
        r.put("account", account);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("speak", speak);
        mEvents.success(r);
    }

    @Override
    public void onAccreditKeynoteSpeakerOper(int result, String keynoteSpeaker, int prev, int cur, boolean bAuth) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAccreditKeynoteSpeaker");
        r.put("result", result);
        r.put("account", keynoteSpeaker);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("accredit", bAuth);
        mEvents.success(r);
    }

    @Override
    public void onApplyKeynoteSpeakerOper(int result, String applicant, int prev, int cur, boolean bApply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onApplyKeynoteSpeaker");
        r.put("result", result);
        r.put("account", applicant);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("apply", bApply);
        mEvents.success(r);
    }

    @Override
    public void onDataOpNotify(String account, int prev, int cur, boolean op) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // Sent as onDataOperatorNotify, the Dart-side spelling, not the Java callback name.
        r.put("event", "onDataOperatorNotify");
        r.put("account", account);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("op", op);
        mEvents.success(r);
    }

    @Override
    public void onAccreditDataOper(int result, String op, int prev, int cur, boolean bAuth) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAccreditDataOperator");
        r.put("result", result);
        r.put("account", op);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("accredit", bAuth);
        mEvents.success(r);
    }

    @Override
    public void onApplyDataOper(int result, String applicant, int prev, int cur, boolean bApply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onApplyDataOperator");
        r.put("result", result);
        r.put("account", applicant);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("apply", bApply);
        mEvents.success(r);
    }

    @Override
    public void onSyncOpNotify(String account, int prev, int cur, boolean sync) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // Sent as onSynchronyNotify, with the flag under "sync".
        r.put("event", "onSynchronyNotify");
        r.put("account", account);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("sync", sync);
        mEvents.success(r);
    }

    @Override
    public void onAccreditDataSync(int result, String sync, int prev, int cur, boolean bAuth) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAccreditDataSync");
        r.put("result", result);
        r.put("account", sync);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("accredit", bAuth);
        mEvents.success(r);
    }

    @Override
    public void onApplyDataSync(int result, String applicant, int prev, int cur, boolean bApply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // The accredit event keeps the short name onAccreditDataSync, while this apply event uses
        // onApplyDataSynchrony.
        r.put("event", "onApplyDataSynchrony");
        r.put("result", result);
        r.put("account", applicant);
        r.put("newState", cur);
        r.put("oldState", prev);
        r.put("apply", bApply);
        mEvents.success(r);
    }

    @Override
    public void onAdminOperConfSetting(int result, int cmd, int value) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // The event names spell out Operate where the Java callbacks use Oper, here and in the
        // restore events below.
        r.put("event", "onAdminOperateConfSetting");
        r.put("result", result);
        r.put("cmd", cmd);
        r.put("value", value);
        mEvents.success(r);
    }

    @Override
    public void onAdminOperConfSettingNotify(String admin, int cmd, int value) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAdminOperateConfSettingNotify");
        // The acting admin's account is sent under "account", next to the cmd and value it
        // applied.
        r.put("account", admin);
        r.put("cmd", cmd);
        r.put("value", value);
        mEvents.success(r);
    }

    @Override
    public void onRestoreConfSettingForSelfOper(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRestoreConfSettingForSelfOperate");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onRestoreConfSettingForSelfOperNotify(String oper) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRestoreConfSettingForSelfOperateNotify");
        r.put("account", oper);
        mEvents.success(r);
    }

    @Override
    public void onApplyConfLauncher(int result, boolean apply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onApplyConfLauncher");
        r.put("result", result);
        r.put("apply", apply);
        mEvents.success(r);
    }

    @Override
    public void onApplyConfLauncherNotify(String applicant, boolean apply) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onApplyConfLauncherNotify");
        r.put("account", applicant);
        r.put("apply", apply);
        mEvents.success(r);
    }

    @Override
    public void onKickoutAttendee(int result, String attendeeGuid, int flag) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onKickoutAttendee");
        r.put("result", result);
        r.put("account", attendeeGuid);
        r.put("type", flag);
        mEvents.success(r);
    }

    @Override
    public void onKickoutAttendeeNotify(String operator, String attendeeGuid, int flag) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onKickoutAttendeeNotify");
        // The notify form adds the operator under "operator" next to the attendee guid under
        // "account".
        r.put("operator", operator);
        r.put("account", attendeeGuid);
        r.put("type", flag);
        mEvents.success(r);
    }

    @Override
    public void onStartDesktopShare(int result, int prev, int cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // The desktop-share callbacks are published as ScreenShare events: onStartScreenShare,
        // onStopScreenShare and their Notify forms.
        r.put("event", "onStartScreenShare");
        r.put("result", result);
        r.put("newState", cur);
        r.put("oldState", prev);
        mEvents.success(r);
    }

    @Override
    public void onStartDesktopShareNotify(String account, int prev, int cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartScreenShareNotify");
        r.put("account", account);
        r.put("newState", cur);
        r.put("oldState", prev);
        mEvents.success(r);
    }

    @Override
    public void onStopDesktopShare(int result, int prev, int cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopScreenShare");
        r.put("result", result);
        r.put("newState", cur);
        r.put("oldState", prev);
        mEvents.success(r);
    }

    @Override
    public void onStopDesktopShareNotify(String account, int prev, int cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopScreenShareNotify");
        r.put("account", account);
        r.put("newState", cur);
        r.put("oldState", prev);
        mEvents.success(r);
    }

    @Override
    public void onOpRemoteDesktopShared(int result, String sharer, boolean start) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        // Published as onOperateRemoteScreenShare with the sharer and the start flag as given.
        r.put("event", "onOperateRemoteScreenShare");
        r.put("result", result);
        r.put("sharer", sharer);
        r.put("start", start);
        mEvents.success(r);
    }

    @Override
    public void onOpRemoteDesktopSharedNotify(String operator, String sharer, boolean start) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onOperateRemoteScreenShareNotify");
        r.put("operator", operator);
        r.put("sharer", sharer);
        r.put("start", start);
        mEvents.success(r);
    }

    @Override
    public void onLaunchSignin(int result, boolean launch, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onLaunchSignin");
        r.put("result", result);
        r.put("start", launch);
        // The signin notify events send the time under the same key.
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onLaunchSigninNotify(String operator, boolean launch, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onLaunchSigninNotify");
        // The notify form sends the operator under "launcher", the key onGetSigninRecord also
        // uses.
        r.put("launcher", operator);
        r.put("start", launch);
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onSignin(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSignin");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onSigninNotify(String name, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSigninNotify");
        // The signer's name goes under "signiner" and no account is sent.
        r.put("signiner", name);
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onGetSigninRecord(int result, String launcher, SigninInfo[] recods) {
        if (mEvents == null) {
            return;
        }
        // Each SigninInfo becomes one byte buffer, and the list goes under "info" rather than
        // "buffers" as in the other list events.
        List<byte[]> records = new ArrayList<>();
        for (SigninInfo f : recods) {
            records.add(f.getPBuffer());
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onGetSigninRecord");
        r.put("result", result);
        r.put("launcher", launcher);
        r.put("info", records);
        mEvents.success(r);
    }

    @Override
    public void onStartRecord(int result, boolean bServer) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartRecord");
        r.put("result", result);
        // Every record callback carries the bServer flag under "server", and the pause pair adds
        // "paused".
        r.put("server", bServer);
        mEvents.success(r);
    }

    @Override
    public void onStartRecordNotify(String operator, boolean bServer) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartRecordNotify");
        r.put("operator", operator);
        r.put("server", bServer);
        mEvents.success(r);
    }

    @Override
    public void onPauseRecord(int result, boolean bServer, boolean bPause) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onPauseRecord");
        r.put("result", result);
        r.put("server", bServer);
        r.put("paused", bPause);
        mEvents.success(r);
    }

    @Override
    public void onPauseRecordNotify(String operator, boolean bServer, boolean bPause) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onPauseRecordNotify");
        r.put("operator", operator);
        r.put("server", bServer);
        r.put("paused", bPause);
        mEvents.success(r);
    }

    @Override
    public void onStopRecord(int result, boolean bServer) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopRecord");
        r.put("result", result);
        r.put("server", bServer);
        mEvents.success(r);
    }

    @Override
    public void onStopRecordNotify(String operator, boolean bServer) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopRecordNotify");
        r.put("operator", operator);
        r.put("server", bServer);
        mEvents.success(r);
    }

    @Override
    public void onRecordServerStatusNotify(int server, boolean isValid) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRecordServerStatusNotify");
        // The first argument is the server, not a result, so it goes out under "server".
        r.put("server", server);
        // isValid goes out under "valid".
        r.put("valid", isValid);
        mEvents.success(r);
    }

    @Override
    public void onStartPlayback(int result, String URL, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartPlayback");
        r.put("result", result);
        // The URL argument goes out under "name", the same key the media play events use for their
        // URL.
        r.put("name", URL);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onPausePlayback(int result, boolean bPause, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onPausePlayback");
        r.put("result", result);
        // The pause events carry "paused" plus the state pair; unlike onPauseRecord, there is no
        // "server" entry.
        r.put("paused", bPause);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onPausePlaybackNotify(String operator, boolean bPause, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onPausePlaybackNotify");
        r.put("operator", operator);
        r.put("paused", bPause);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStopPlayback(int result, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopPlayback");
        r.put("result", result);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStartPlaybackNotify(String operator, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartPlaybackNotify");
        // The playback notify events identify the acting account under "operator".
        r.put("operator", operator);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStopPlaybackNotify(String operator, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopPlaybackNotify");
        r.put("operator", operator);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onUpdateAttendee(ConfAttendee prev, ConfAttendee cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onUpdateAttendee");
        // prev and cur attendees are each serialized to their own buffer under "prev" and "cur",
        // so both must be non-null.
        r.put("prev", prev.getPBuffer());
        r.put("cur", cur.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onAddSelfAttendee(ConfAttendee attendee) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAddSelfAttendee");
        // The own attendee record goes out as one buffer under "buffer", the same key
        // onAttendeeOnline uses.
        r.put("buffer", attendee.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onRemoveAttendee(String attendeeGuid) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRemoveAttendee");
        // Only the guid is sent, under "account".
        r.put("account", attendeeGuid);
        mEvents.success(r);
    }

    @Override
    public void onUpdateAttendeeNameNotify(String attendeeGuid, String name) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onUpdateAttendeeNameNotify");
        r.put("account", attendeeGuid);
        r.put("name", name);
        mEvents.success(r);
    }

    @Override
    public void onSetVoiceDeviceStatus(int result, String attendee, boolean input, boolean blocked, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSetVoiceDeviceStatus");
        r.put("result", result);
        r.put("account", attendee);
        r.put("input", input);
        // blocked is sent as "disabled", and the state pair as oldState and newState.
        r.put("disabled", blocked);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onSetVoiceDeviceStatusNotify(String operator, String attendee, boolean input, boolean blocked, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSetVoiceDeviceStatusNotify");
        // The notify form sends the operator under "oper", where onSetVoiceDeviceStatus has
        // "result" instead.
        r.put("oper", operator);
        r.put("account", attendee);
        r.put("input", input);
        r.put("disabled", blocked);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onAttendeeOnline(ConfAttendee attendee) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAttendeeOnline");
        r.put("buffer", attendee.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onAttendeeOffline(String account) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onAttendeeOffline");
        r.put("account", account);
        mEvents.success(r);
    }

    @Override
    public void onSetConfPassword(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSetConfPassword");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onSetConfPasswordNotify(String account) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onSetConfPasswordNotify");
        // Only the account that set the password is sent; the password itself is not included.
        r.put("account", account);
        mEvents.success(r);
    }

    @Override
    public void onRelayMsgToOneNotify(String sender, String receiver, byte[] msg) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRelayMsgToOneNotify");
        r.put("sender", sender);
        r.put("receiver", receiver);
        // msg is a raw byte array and reaches Dart as a Uint8List without decoding. The text
        // message events below send getPBuffer bytes instead.
        r.put("msg", msg);
        mEvents.success(r);
    }

    @Override
    public void onRelayMsgToAllNotify(String sender, byte[] msg) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRelayMsgToAllNotify");
        r.put("sender", sender);
        r.put("msg", msg);
        mEvents.success(r);
    }

    @Override
    public void onRelayTextMsgToOneNotify(String sender, String receiver, ConfTextMessage msg) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRelayTextMsgToOneNotify");
        r.put("sender", sender);
        r.put("receiver", receiver);
        r.put("msg", msg.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onRelayTextMsgToAllNotify(String sender, ConfTextMessage msg) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRelayTextMsgToAllNotify");
        r.put("sender", sender);
        r.put("msg", msg.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onRemoteMonitorRespond(String sender, ConfRemoteMonitor info) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRemoteMonitorRespond");
        r.put("sender", sender);
        // The monitor info goes out as bytes under "buffer", beside the sender's account.
        r.put("buffer", info.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onCaptureVideoStateNotify(String account, int deviceId, boolean valid) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onCaptureVideoStateNotify");
        r.put("account", account);
        r.put("deviceId", deviceId);
        // valid is reported as "enabled", the key onEnableVideoNotify also uses.
        r.put("enabled", valid);
        mEvents.success(r);
    }

    @Override
    public void onEnableVideoNotify(String account, boolean enabled) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onEnableVideoNotify");
        r.put("account", account);
        r.put("enabled", enabled);
        mEvents.success(r);
    }

    @Override
    public void onVideoDeviceChangedNotify(String account, VideoDeviceState[] prev, VideoDeviceState[] cur, int prevCount, int curCount) {
        if (mEvents == null) {
            return;
        }
        // Both device arrays are serialized element by element. The lists go under "prevs" and
        // "curs", and the separate counts under "prev" and "cur". The counts are sent as given and
        // are not checked against the array lengths. With two previous devices and one current
        // one, prevs holds two buffers and curs one, next to whatever prevCount and curCount the
        // caller passed.
        List<byte[]> prevList = new ArrayList<>();
        List<byte[]> curList = new ArrayList<>();
        for (VideoDeviceState s : prev) {
            prevList.add(s.getPBuffer());
        }
        for (VideoDeviceState s : cur) {
            curList.add(s.getPBuffer());
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVideoDeviceChangedNotify");
        r.put("account", account);
        r.put("prevs", prevList);
        r.put("curs", curList);
        r.put("prev", prevCount);
        r.put("cur", curCount);
        mEvents.success(r);
    }

    @Override
    public void onEntryGroupNotify(String launcher, int id) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onEntryGroupNotify");
        // The launcher is sent under "oper", with the group id under "id".
        r.put("oper", launcher);
        r.put("id", id);
        mEvents.success(r);
    }

    @Override
    public void onConfAttributeChangedNotify(ConfAttribute prev, ConfAttribute cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onConfAttributeChangedNotify");
        // Attributes use "prevAttribute" and "curAttribute", while the run and sync state events
        // below use plain "prev" and "cur".
        r.put("prevAttribute", prev.getPBuffer());
        r.put("curAttribute", cur.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onConfRunStateChangedNotify(ConfRunState prev, ConfRunState cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onConfRunStateChangedNotify");
        r.put("prev", prev.getPBuffer());
        r.put("cur", cur.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onConfSyncStateChangedNotify(ConfSyncState prev, ConfSyncState cur) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onConfSyncStateChangedNotify");
        r.put("prev", prev.getPBuffer());
        r.put("cur", cur.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onGroupNotice(ConfGroup group) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onGroupNotice");
        // Group events put the ConfGroup buffer under "group".
        r.put("group", group.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onGetGroupState(int result, ConfGroup group) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onGetGroupState");
        r.put("result", result);
        // getPBuffer is called whatever the result code is, so a null group throws here.
        r.put("group", group.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onGetWaitEntryAttendeeList(int result, ConfWaitEntryAttendee[] list) {
        if (mEvents == null) {
            return;
        }
        // Each waiting attendee becomes one buffer in the "buffers" list, and an empty array sends
        // an empty list.
        List<byte[]> bufList = new ArrayList<>();
        for (ConfWaitEntryAttendee f : list) {
            bufList.add(f.getPBuffer());
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onGetWaitEntryAttendeeList");
        r.put("result", result);
        r.put("buffers", bufList);
        mEvents.success(r);
    }

    @Override
    public void onStartMediaPlay(int result, String URL, int flag, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartMediaPlay");
        r.put("result", result);
        // URL goes under "name" and flag under "flag", the keys startMediaPlay reads.
        r.put("name", URL);
        r.put("flag", flag);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStartMediaPlayNotify(String operator, String URL, int flag, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartMediaPlayNotify");
        r.put("operator", operator);
        r.put("name", URL);
        r.put("flag", flag);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onPauseMediaPlay(int result, boolean bPause, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onPauseMediaPlay");
        r.put("result", result);
        // The media pause events report "paused" plus the state pair.
        r.put("paused", bPause);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onPauseMediaPlayNotify(String operator, boolean bPause, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onPauseMediaPlayNotify");
        r.put("operator", operator);
        r.put("paused", bPause);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStopMediaPlay(int result, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopMediaPlay");
        r.put("result", result);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStopMediaPlayNotify(String operator, int oldState, int newState) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopMediaPlayNotify");
        r.put("operator", operator);
        r.put("newState", newState);
        r.put("oldState", oldState);
        mEvents.success(r);
    }

    @Override
    public void onStopGroup(int result) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopGroup");
        r.put("result", result);
        mEvents.success(r);
    }

    @Override
    public void onStopGroupNotify(String operator) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStopGroupNotify");
        // The stopping operator goes under "oper".
        r.put("oper", operator);
        mEvents.success(r);
    }

    @Override
    public void onRelayMsgToWaitEntryAttendeeNotify(String msg) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onRelayMsgToWaitEntryAttendeeNotify");
        // The message is a String here; relayMsgToWaitEntryAttendee also takes a String.
        r.put("msg", msg);
        mEvents.success(r);
    }

    @Override
    public void onStartGroup(int result, ConfGroup group) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartGroup");
        r.put("result", result);
        // The result and the group buffer both go out, and a null group throws in getPBuffer.
        r.put("group", group.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onStartGroupNotify(String operator, ConfGroup group) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onStartGroupNotify");
        r.put("oper", operator);
        r.put("group", group.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onVoteAdd(int result, ConfVote vote) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteAdd");
        r.put("result", result);
        // Vote events carry the ConfVote as bytes under "vote", the key addVote and modifyVote
        // read.
        r.put("vote", vote.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onVoteAddNotify(String operator, ConfVote vote) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteAddNotify");
        // Vote notify events name the acting account under "oper".
        r.put("oper", operator);
        r.put("vote", vote.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onVoteModify(int result, ConfVote vote) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteModify");
        r.put("result", result);
        r.put("vote", vote.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onVoteModifyNotify(String operator, ConfVote vote) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteModifyNotify");
        r.put("oper", operator);
        r.put("vote", vote.getPBuffer());
        mEvents.success(r);
    }

    @Override
    public void onVoteGet(int result, long id, ConfVote[] votes) {
        if (mEvents == null) {
            return;
        }
        // Each returned vote becomes one buffer under "buffers", and the id goes back as a long
        // under "id". Three votes, for example, give a three-element list of byte arrays.
        List<byte[]> voteList = new ArrayList<>();
        for (ConfVote f : votes) {
            voteList.add(f.getPBuffer());
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteGet");
        r.put("result", result);
        r.put("id", id);
        r.put("buffers", voteList);
        mEvents.success(r);
    }

    @Override
    public void onVoteNotice(ConfVote[] votes) {
        if (mEvents == null) {
            return;
        }
        // Same list of buffers as onVoteGet, without a result or id.
        List<byte[]> voteList = new ArrayList<>();
        for (ConfVote f : votes) {
            voteList.add(f.getPBuffer());
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteNotice");
        r.put("buffers", voteList);
        mEvents.success(r);
    }

    @Override
    public void onVoteDelete(int result, long id) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteDelete");
        r.put("result", result);
        // The id is a long, and Dart receives it as an int whatever its size.
        r.put("id", id);
        mEvents.success(r);
    }

    @Override
    public void onVoteDeleteNotify(String operator, long id) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteDeleteNotify");
        r.put("oper", operator);
        r.put("id", id);
        mEvents.success(r);
    }

    @Override
    public void onVotePublish(int result, long id) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVotePublish");
        r.put("result", result);
        r.put("id", id);
        mEvents.success(r);
    }

    @Override
    public void onVotePublishNotify(String operator, long id) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVotePublishNotify");
        r.put("oper", operator);
        r.put("id", id);
        mEvents.success(r);
    }

    @Override
    public void onVoteLanuch(int result, long id, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteLanuch");
        r.put("result", result);
        // The id goes out as a long, like every vote id in these events.
        r.put("id", id);
        // The put-to and stop vote events send the time under the same key.
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onVoteLanuchNotify(String operator, long id, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteLanuchNotify");
        r.put("oper", operator);
        r.put("id", id);
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onVotePutTo(int result, long id, int[] options, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVotePutTo");
        r.put("result", result);
        r.put("id", id);
        // options is sent as an int array, which the codec writes as an Int32List, the same form
        // putToVote expects.
        r.put("options", options);
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onVotePutToNotify(String operator, long id, int[] options, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVotePutToNotify");
        r.put("oper", operator);
        r.put("id", id);
        r.put("options", options);
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onVoteStop(int result, long id, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteStop");
        r.put("result", result);
        r.put("id", id);
        // The stop events repeat the id and time layout of onVoteLanuch.
        r.put("time", time);
        mEvents.success(r);
    }

    @Override
    public void onVoteStopNotify(String operator, long id, long time) {
        if (mEvents == null) {
            return;
        }
        HashMap<String, Object> r = new HashMap<>();
        r.put("event", "onVoteStopNotify");
        // Like the other vote notifications, it sends "oper", "id" and "time".
        r.put("oper", operator);
        r.put("id", id);
        r.put("time", time);
        mEvents.success(r);
    }
}
