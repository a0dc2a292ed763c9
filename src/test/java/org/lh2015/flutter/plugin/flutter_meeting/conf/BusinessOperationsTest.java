/*
 * Exercises the conference operations on Business.Method after entering a scripted conference,
 * reading each outcome from one of three places. Some operations answer a result code directly as
 * the reply value. Others reply with success and report their code as "result" in the last
 * matching conf/Business.Event event. State is checked through BASE getters decoded by pb into
 * JSON. Every test starts with enter, which replaces the app field that all the helpers read, so
 * no helper works before it.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static engine.conf.Conference.BAD_STATE;
import static engine.conf.Conference.BAD_VALUE;
import static engine.conf.Conference.BUSY;
import static engine.conf.Conference.NOT_FOUND;
import static engine.conf.Conference.NO_PERMISSION;
import static engine.conf.Conference.UNCHANGED;
import static engine.conf.Conference.WRONG_PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BASE;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BUSINESS;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.pb;
import static org.lh2015.meeting.conf.defines.ConfConstants.ConfRunFlags.*;
import static org.lh2015.meeting.conf.defines.ConfConstants.ConfUserOps.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.meeting.conf.defines.ConfConstants.VoteState;
import org.robolectric.RobolectricTestRunner;

import console.App;
import engine.conf.ShadowConfVideo;
import io.flutter.embedding.engine.dart.DartExecutor.Reply;

/**
 * The conference operations on Business.Method. The self attendee is "ann"; in 1001 with carol (a
 * timeless admin) and dave, walt waiting to enter, and chair1001 the temporary admins' password.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessOperationsTest {
    /**
     * Event channel all and last filter on.
     */
    private static final String EVENTS = "conf/Business.Event";
    /**
     * Set by enter in each test; the helpers use whichever app the last enter made.
     */
    private App app;

    /**
     * Gives a fresh started app and enters as "ann". The entry result is not checked, so later
     * assertions depend on the password matching the scripted conference.
     */
    private void enter(int id, String password) {
        app = Session.started();
        app.call(BUSINESS, "entryConference", Session.options(id, password, "ann", "Ann"));
    }

    /**
     * Fails the test with the plugin's own error message when the reply is not a success, and
     * otherwise hands back the reply value, which for some methods is itself a result code.
     */
    private Object call(String method, Object args) {
        Reply reply = app.call(BUSINESS, method, args);
        assertEquals(reply.errorMessage, Reply.Status.SUCCESS, reply.status);
        return reply.value;
    }

    /**
     * Matching events in arrival order, or an empty list when none came.
     */
    private List<Map<?, ?>> all(String event) {
        List<Map<?, ?>> found = new ArrayList<>();
        for (Object e : app.eventsOn(EVENTS)) {
            if (event.equals(((Map<?, ?>) e).get("event"))) {
                found.add((Map<?, ?>) e);
            }
        }
        return found;
    }

    /**
     * Returns null when no such event came, which lets assertNull(last(...)) prove an event never
     * arrived.
     */
    private Map<?, ?> last(String event) {
        List<Map<?, ?>> found = all(event);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * With no such event, last gives null and this throws, failing the test.
     */
    private Object result(String event) {
        return last(event).get("result");
    }

    /**
     * Decodes a BASE getter's value as JSON. Where a value may be absent, the tests use app.call
     * and assertNull instead.
     */
    private JsonObject base(String method, Object args) {
        return pb(app.call(BASE, method, args).value);
    }

    /**
     * UTF-8 JSON payload for methods that take byte buffers.
     */
    private static byte[] bytes(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void anApplicationIsGrantedByAnAdminAndAnAdminAccredits() {
        enter(1001, "");
        // The application moves ann's ops from 0 to kOpsApplySpeak, as the event records.
        assertEquals(0, call("applySpeak", true));
        assertEquals(Map.of("event", "onApplySpeaker", "result", 0, "account", "ann", "oldState", 0,
                "newState", kOpsApplySpeak, "apply", true), last("onApplySpeaker"));
        // carol, an admin, grants it.
        assertEquals(Map.of("event", "onSpeakNotify", "account", "ann", "oldState", kOpsApplySpeak,
                "newState", kOpsSpeak, "speak", true), last("onSpeakNotify"));
        // The granted state also reaches the attendee record through onUpdateAttendee's cur
        // buffer.
        assertEquals(kOpsSpeak, pb(last("onUpdateAttendee").get("cur")).get("ops").getAsInt());
        // Applying while already speaking changes nothing and reports UNCHANGED.
        call("applySpeak", true);
        assertEquals(UNCHANGED, result("onApplySpeaker"));

        // ann is not yet an admin, so accrediting is refused.
        call("accreditKeynoteSpeaker", Map.of("account", "dave", "accredit", true));
        assertEquals(NO_PERMISSION, result("onAccreditKeynoteSpeaker"));
        call("authTempAdmin", "guess");
        assertEquals(WRONG_PASSWORD, result("onAuthTempAdmin"));
        // chair1001 is the temporary admins' password; afterwards ann's role reads 2.
        call("authTempAdmin", "chair1001");
        assertEquals(0, result("onAuthTempAdmin"));
        assertEquals(2, base("getSelfAttendee", null).get("role").getAsInt());
        // An admin hears who waits to enter.
        assertEquals("walt", last("onAskEntryNotify").get("account"));

        // Accrediting dave sets both his new ops state and the run state's keynote_speaker.
        call("accreditKeynoteSpeaker", Map.of("account", "dave", "accredit", true));
        assertEquals(kOpsKeynoteSpeaker, last("onAccreditKeynoteSpeaker").get("newState"));
        assertEquals("dave", base("getConfRunState", null).get("keynote_speaker").getAsString());
        // One keynote speaker at a time.
        call("accreditKeynoteSpeaker", Map.of("account", "carol", "accredit", true));
        // Accrediting carol replaces dave: the flags hold just kConferenceKeynoteSpeakerModel and
        // dave's ops drop back to 0.
        JsonObject run = base("getConfRunState", null);
        assertEquals("carol", run.get("keynote_speaker").getAsString());
        assertEquals(kConferenceKeynoteSpeakerModel, run.get("flags").getAsInt());
        assertEquals(0, base("getAttendee", "dave").get("ops").getAsInt());

        // Ops are bit flags that accumulate: data synchrony then data operator leaves dave with
        // kOpsSync | kOpsOperData.
        call("accreditDataSynchrony", Map.of("account", "dave", "accredit", true));
        assertEquals("dave", base("getConfSyncState", null).get("syncer").getAsString());
        call("accreditDataOperator", Map.of("account", "dave", "accredit", true));
        assertEquals(kOpsSync | kOpsOperData, base("getAttendee", "dave").get("ops").getAsInt());
        // The temp admin accredit reports newState 2, the same value ann's role took after
        // authTempAdmin.
        call("accreditTempAdmin", Map.of("account", "dave", "accredit", true));
        assertEquals(Map.of("event", "onAccreditTempAdmin", "result", 0, "account", "dave", "oldState", 0,
                "newState", 2, "accredit", true), last("onAccreditTempAdmin"));
        // A timeless admin's role is not the temp admin's to take.
        call("accreditTempAdmin", Map.of("account", "carol", "accredit", false));
        assertEquals(NO_PERMISSION, result("onAccreditTempAdmin"));
        // zed is not in the conference; note the event is named onAccreditSpeaker though the
        // method is accreditSpeak.
        call("accreditSpeak", Map.of("account", "zed", "accredit", true));
        assertEquals(NOT_FOUND, result("onAccreditSpeaker"));

        // Applying to be launcher records ann as the run state's launcher.
        call("applyConferenceLauncher", true);
        assertEquals(0, result("onApplyConfLauncher"));
        assertEquals("ann", base("getConfRunState", null).get("launcher").getAsString());
    }

    @Test
    public void withoutAnAdminAnApplicationWaits() {
        // In 1002 the application stays pending: ann's ops show kOpsApplyOperData and no
        // onDataOperatorNotify ever arrives.
        enter(1002, "review42");
        call("applyDataOperator", true);
        assertEquals(0, result("onApplyDataOperator"));
        assertEquals(kOpsApplyOperData, base("getSelfAttendee", null).get("ops").getAsInt());
        assertNull(last("onDataOperatorNotify"));
        // Withdrawing the pending application returns the state to 0.
        call("applyDataOperator", false);
        assertEquals(0, last("onApplyDataOperator").get("newState"));
        // Giving up a temp admin role ann never had reports UNCHANGED.
        call("applyTempAdmin", false);
        assertEquals(UNCHANGED, result("onApplyTempAdmin"));
    }

    @Test
    public void settingsSetTheRunFlagsWhichNonAdminsThenMeet() {
        enter(1001, "");
        // Settings need admin rights, so this first attempt is refused.
        call("adminOperateConfSetting", Map.of("cmd", 10, "value", 1));
        assertEquals(NO_PERMISSION, result("onAdminOperateConfSetting"));
        call("authTempAdmin", "chair1001");
        // Commands 0, 2 and 10 with value 1 together produce exactly the three flags asserted
        // below.
        for (int cmd : new int[]{0, 2, 10}) {
            call("adminOperateConfSetting", Map.of("cmd", cmd, "value", 1));
        }
        // Command 7 sets a value rather than a flag; the 3 lands in preview_permission.
        call("adminOperateConfSetting", Map.of("cmd", 7, "value", 3));
        assertEquals(0, result("onAdminOperateConfSetting"));
        // Command 11 is refused with BAD_VALUE, and the flags check below shows it changed
        // nothing.
        call("adminOperateConfSetting", Map.of("cmd", 11, "value", 1));
        assertEquals(BAD_VALUE, result("onAdminOperateConfSetting"));
        JsonObject run = base("getConfRunState", null);
        assertEquals(kConferenceLock | kConferenceDisableText | kConferenceDisableNickNameModify, run.get("flags").getAsInt());
        assertEquals(3, run.get("preview_permission").getAsInt());

        // Giving up the temp admin's role, ann meets them.
        call("applyTempAdmin", false);
        // These two answer NO_PERMISSION directly as the reply value instead of in an event.
        assertEquals(NO_PERMISSION, call("updateAttendeeName", "Annie"));
        assertEquals(NO_PERMISSION, call("relayTextMsgToAll", bytes("{\"text\":\"Hi\"}")));

        // ann must authenticate again because she gave up the role above.
        call("authTempAdmin", "chair1001");
        // Restoring clears every run flag back to 0.
        call("restoreConfSettingForSelfOperate", null);
        assertEquals(0, result("onRestoreConfSettingForSelfOperate"));
        assertEquals(0, base("getConfRunState", null).get("flags").getAsInt());

        // Kicking dave posts onKickoutAttendee and onRemoveAttendee, after which getAttendee
        // returns null; kicking him again is NOT_FOUND.
        call("kickOutAttendee", Map.of("account", "dave", "type", 0));
        assertEquals(Map.of("event", "onKickoutAttendee", "result", 0, "account", "dave", "type", 0), last("onKickoutAttendee"));
        assertEquals("dave", last("onRemoveAttendee").get("account"));
        assertNull(app.call(BASE, "getAttendee", "dave").value);
        call("kickOutAttendee", Map.of("account", "dave", "type", 0));
        assertEquals(NOT_FOUND, result("onKickoutAttendee"));

        // The new password is asked of whoever enters next.
        call("setConfPassword", "s3cret");
        // Setting the password turns the attribute's has_password on.
        assertEquals(0, result("onSetConfPassword"));
        assertTrue(base("getConfAttribute", null).get("has_password").getAsBoolean());
        // Entering again with an empty password is refused; only "s3cret" now succeeds.
        call("leaveConference", true);
        call("entryConference", Session.options(1001, "", "ann", "Ann"));
        assertEquals(WRONG_PASSWORD, result("onEntryConference"));
        call("entryConference", Session.options(1001, "s3cret", "ann", "Ann"));
        assertEquals(0, result("onEntryConference"));
        assertTrue(base("getConfAttribute", null).get("has_password").getAsBoolean());
    }

    @Test
    public void anAdminLetsInOrTurnsAwayThoseWaiting() {
        enter(1003, "quorum");
        // answerAskEntry reports NO_PERMISSION as its reply value. Conference 1003's admin
        // password is "chairman".
        assertEquals(NO_PERMISSION, call("answerAskEntry", Map.of("account", "ivan", "allow", true)));
        call("authTempAdmin", "chairman");
        call("getWaitEntryAttendeeList", null);
        // Two attendees wait to enter, ivan and judy, as the rest of the test shows.
        assertEquals(2, ((List<?>) last("onGetWaitEntryAttendeeList").get("buffers")).size());
        assertEquals(0, call("relayMsgToWaitEntryAttendee", Map.of("account", "judy", "msg", "One moment")));
        // Letting ivan in makes him go online as an attendee.
        assertEquals(0, call("answerAskEntry", Map.of("account", "ivan", "allow", true)));
        assertEquals("ivan", pb(last("onAttendeeOnline").get("buffer")).get("account").getAsString());
        // Turning judy away removes her from the waiting list, so relaying to her is NOT_FOUND,
        // and she never becomes an attendee.
        assertEquals(0, call("answerAskEntry", Map.of("account", "judy", "allow", false)));
        assertEquals(NOT_FOUND, call("relayMsgToWaitEntryAttendee", Map.of("account", "judy", "msg", "Sorry")));
        assertNull(app.call(BASE, "getAttendee", "judy").value);
        call("getWaitEntryAttendeeList", null);
        // With both answered, the waiting list comes back empty.
        assertEquals(List.of(), last("onGetWaitEntryAttendeeList").get("buffers"));
    }

    @Test
    public void theSelfAttendeesCamerasChangeAndEveryoneHears() {
        enter(1001, "");
        // Renaming device 0 posts a notify naming the owner, device and new name.
        assertEquals(0, call("updateVideoShowName", Map.of("deviceId", 0, "name", "Ann")));
        assertEquals(Map.of("event", "onVideoShowNameChangedNotify", "account", "ann", "deviceId", 0, "name", "Ann"),
                last("onVideoShowNameChangedNotify"));
        // Switching the main video to device 1 reports the previous main device 0.
        assertEquals(0, call("switchMainVideo", 1));
        assertEquals(0, last("onSwitchMainVideoNotify").get("old"));
        // Disabling video shows up as video_forbidden true on the self attendee.
        assertEquals(0, call("enableVideo", false));
        assertEquals(false, last("onEnableVideoNotify").get("enabled"));
        JsonObject self = base("getSelfAttendee", null);
        assertEquals(1, self.get("master_video_device").getAsInt());
        assertTrue(self.get("video_forbidden").getAsBoolean());
        assertEquals("Ann", self.getAsJsonArray("video_devices").get(0).getAsJsonObject().get("show_name").getAsString());
        // Device 7 does not exist, and switching to the device that is already main is UNCHANGED.
        assertEquals(NOT_FOUND, call("updateVideoShowName", Map.of("deviceId", 7, "name", "x")));
        assertEquals(UNCHANGED, call("switchMainVideo", 1));

        // A camera plugged in joins them.
        ShadowConfVideo.addDevice("usb", "USB camera", 0);
        // The device change arrives asynchronously, so settle is needed. The count goes from 2 to
        // 3 and the new camera sits at index 2 in curs.
        app.settle();
        Map<?, ?> changed = last("onVideoDeviceChangedNotify");
        assertEquals(List.of(2, 3), List.of(changed.get("prev"), changed.get("cur")));
        assertEquals("usb", pb(((List<?>) changed.get("curs")).get(2)).get("guid").getAsString());

        // The context goes in as an Integer but comes back as a Long, so the expected map must
        // hold 7L for equality.
        call("startPreviewVideo", Map.of("shower", "dave", "deviceId", 0, "context", 7));
        assertEquals(Map.of("event", "onStartPreviewVideo", "result", 0, "shower", "dave", "deviceId", 0, "context", 7L),
                last("onStartPreviewVideo"));
        call("getVideoPreviewers", Map.of("shower", "dave", "deviceId", 0));
        // ann is now dave's only previewer for device 0.
        assertEquals(List.of("ann"), last("onGetVideoPreviewers").get("previewers"));
        // dave has no device 3.
        call("startPreviewVideo", Map.of("shower", "dave", "deviceId", 3, "context", 0));
        assertEquals(NOT_FOUND, result("onStartPreviewVideo"));
        // A second stop of the same preview is UNCHANGED.
        call("stopPreviewVideo", Map.of("shower", "dave", "deviceId", 0));
        call("stopPreviewVideo", Map.of("shower", "dave", "deviceId", 0));
        assertEquals(UNCHANGED, result("onStopPreviewVideo"));

        // ann may disable her own input: the new state is kOpsVoiceInputDisable, and her audio
        // level is cleared.
        call("setVoiceDeviceStatus", Map.of("account", "ann", "inputDevice", true, "disable", true));
        assertEquals(kOpsVoiceInputDisable, last("onSetVoiceDeviceStatus").get("newState"));
        assertEquals("ann", last("onClearAudioLevel").get("account"));
        // ann has not authenticated as admin in this test, so disabling dave's device is refused.
        call("setVoiceDeviceStatus", Map.of("account", "dave", "inputDevice", true, "disable", true));
        assertEquals(NO_PERMISSION, result("onSetVoiceDeviceStatus"));
    }

    @Test
    public void oneDesktopIsSharedAtATime() {
        enter(1001, "");
        call("authTempAdmin", "chair1001");
        // Starting the share sets kConferenceScreenShared and records ann as screen_sharer.
        call("startDesktopShare", null);
        assertEquals(Map.of("event", "onStartScreenShare", "result", 0, "oldState", 0, "newState", kConferenceScreenShared),
                last("onStartScreenShare"));
        assertEquals("ann", base("getConfRunState", null).get("screen_sharer").getAsString());
        // A repeat start by the same sharer is UNCHANGED, while a remote share request is BUSY
        // because ann's share is running.
        call("startDesktopShare", null);
        assertEquals(UNCHANGED, result("onStartScreenShare"));
        call("operateRemoteDesktopShare", Map.of("sharer", "dave", "start", true));
        assertEquals(BUSY, result("onOperateRemoteScreenShare"));
        // Once ann stops, the remote start succeeds and dave becomes the sharer, so ann's own
        // start is then BUSY.
        call("stopDesktopShare", null);
        assertEquals(0, last("onStopScreenShare").get("newState"));
        call("operateRemoteDesktopShare", Map.of("sharer", "dave", "start", true));
        assertEquals(0, result("onOperateRemoteScreenShare"));
        assertEquals("dave", last("onStartScreenShareNotify").get("account"));
        call("startDesktopShare", null);
        assertEquals(BUSY, result("onStartScreenShare"));
    }

    @Test
    public void aLaunchedSigninGathersEveryone() {
        enter(1001, "");
        // Signing in before a signin is launched is BAD_STATE.
        call("signin", null);
        assertEquals(BAD_STATE, result("onSignin"));
        // Launching needs admin rights.
        call("launchSignin", true);
        assertEquals(NO_PERMISSION, result("onLaunchSignin"));
        call("authTempAdmin", "chair1001");
        call("launchSignin", true);
        assertEquals(0, result("onLaunchSignin"));
        // On launch, carol and dave sign in in that order.
        assertEquals(List.of("carol", "dave"), List.of(all("onSigninNotify").get(0).get("signiner"), all("onSigninNotify").get(1).get("signiner")));
        call("signin", null);
        // A second signin by ann is UNCHANGED.
        call("signin", null);
        assertEquals(UNCHANGED, result("onSignin"));
        call("getSigninRecord", null);
        assertEquals("ann", last("onGetSigninRecord").get("launcher"));
        // The record lists ann as launcher and holds three entries, one per signin by carol, dave
        // and ann.
        assertEquals(3, ((List<?>) last("onGetSigninRecord").get("info")).size());
    }

    @Test
    public void aServerRecordingOnceStoppedCanBePlayedBack() {
        enter(1001, "");
        call("authTempAdmin", "chair1001");
        // A server recording reports status server 2 and sets kConferenceServerRecord; pausing it
        // later changes the status to 1.
        call("startRecord", Map.of("server", true, "name", "standup"));
        assertEquals(0, result("onStartRecord"));
        assertEquals(Map.of("event", "onRecordServerStatusNotify", "server", 2, "valid", true), last("onRecordServerStatusNotify"));
        assertEquals(kConferenceServerRecord, base("getConfRunState", null).get("flags").getAsInt());
        // A recording that is still running cannot be played back yet.
        call("startPlayback", "standup");
        assertEquals(NOT_FOUND, result("onStartPlayback"));
        call("pauseRecord", Map.of("server", true, "paused", true));
        assertEquals(1, last("onRecordServerStatusNotify").get("server"));
        // Passing false while a server recording runs is BAD_STATE; true stops it.
        call("stopRecord", false);
        assertEquals(BAD_STATE, result("onStopRecord"));
        call("stopRecord", true);
        assertEquals(0, result("onStopRecord"));

        call("startPlayback", "standup");
        // Playback sets kConferencePlayback. A second start is BUSY, and a second stop is
        // BAD_STATE.
        assertEquals(kConferencePlayback, last("onStartPlayback").get("newState"));
        call("startPlayback", "standup");
        assertEquals(BUSY, result("onStartPlayback"));
        call("stopPlayback", null);
        call("stopPlayback", null);
        assertEquals(BAD_STATE, result("onStopPlayback"));

        // Media play sets kConferenceMediaPlay, pausing adds kConferenceMediaPause to it, and
        // stopping clears the state to 0.
        call("startMediaPlay", Map.of("name", "intro.mp4", "flag", 1));
        assertEquals(kConferenceMediaPlay, last("onStartMediaPlay").get("newState"));
        call("pauseMediaPlay", true);
        assertEquals(kConferenceMediaPlay | kConferenceMediaPause, last("onPauseMediaPlay").get("newState"));
        call("stopMediaPlay", null);
        assertEquals(0, last("onStopMediaPlay").get("newState"));
        assertEquals(0, base("getSelfAttendee", null).get("ops").getAsInt());
    }

    @Test
    public void groupsTakeAttendeesIntoTeams() {
        enter(1001, "");
        call("authTempAdmin", "chair1001");
        // Each entryGroup entry is a JSON string naming an account and the team id to join.
        String carol = "{\"account\": \"carol\", \"id\": 2}";
        // entryGroup before any group is started answers BAD_STATE as its reply value.
        assertEquals(BAD_STATE, call("entryGroup", Map.of("accounts", List.of(carol))));
        // A team listing an account not in the conference fails the whole start with NOT_FOUND.
        call("startGroup", bytes("{\"teams\": [{\"id\": 1, \"accounts\": [\"zed\"]}]}"));
        assertEquals(NOT_FOUND, result("onStartGroup"));
        call("startGroup", bytes("{\"teams\": [{\"id\": 1, \"accounts\": [\"ann\"]}, {\"id\": 2, \"accounts\": [\"dave\"]}]}"));
        assertEquals("ann", pb(last("onStartGroup").get("group")).get("launcher").getAsString());
        // Moving carol and ann into team 2 empties team 1 and appends them after dave in request
        // order, giving [][dave,carol,ann].
        assertEquals(0, call("entryGroup", Map.of("accounts", List.of(carol, "{\"account\": \"ann\", \"id\": 2}"))));
        JsonArray teams = pb(last("onGroupNotice").get("group")).getAsJsonArray("teams");
        assertEquals("[][\"dave\",\"carol\",\"ann\"]", teams.get(0).getAsJsonObject().get("accounts").toString()
                + teams.get(1).getAsJsonObject().get("accounts"));
        // Team 9 does not exist.
        assertEquals(NOT_FOUND, call("entryGroup", Map.of("accounts", List.of("{\"account\": \"carol\", \"id\": 9}"))));
        // Stopping twice is BAD_STATE the second time, and the group then reads as not started.
        call("stopGroup", null);
        call("stopGroup", null);
        assertEquals(BAD_STATE, result("onStopGroup"));
        call("getGroupState", null);
        assertEquals(false, pb(last("onGetGroupState").get("group")).get("started").getAsBoolean());
    }

    @Test
    public void aVoteRunsFromAddedToPublished() {
        enter(1001, "");
        call("authTempAdmin", "chair1001");
        // A vote with no options is BAD_VALUE.
        call("addVote", Map.of("vote", bytes("{\"title\": \"Lunch\", \"options\": []}")));
        assertEquals(BAD_VALUE, result("onVoteAdd"));
        call("addVote", Map.of("vote", bytes("{\"title\": \"Lunch\", \"options\": [\"Pizza\", \"Salad\"]}")));
        // The id is at least 2^31, so it does not fit an int and is passed on as a long.
        long id = pb(last("onVoteAdd").get("vote")).get("id").getAsLong();
        assertTrue(id >= 1L << 31);
        // Choosing before the vote is launched is BAD_STATE; "lanuchVote" is the method's actual
        // name.
        call("putToVote", Map.of("id", id, "options", new int[]{1}));
        assertEquals(BAD_STATE, result("onVotePutTo"));
        call("lanuchVote", Map.of("id", id));
        assertEquals(0, result("onVoteLanuch"));
        // carol and dave choose the first option.
        assertEquals(List.of("carol", "dave"), List.of(all("onVotePutToNotify").get(0).get("oper"), all("onVotePutToNotify").get(1).get("oper")));
        // A launched vote can no longer be modified.
        call("modifyVote", Map.of("vote", bytes("{\"id\": " + id + ", \"options\": [\"Soup\"]}")));
        assertEquals(BAD_STATE, result("onVoteModify"));
        // Choosing two options at once is refused with BAD_VALUE.
        call("putToVote", Map.of("id", id, "options", new int[]{0, 1}));
        assertEquals(BAD_VALUE, result("onVotePutTo"));
        // Repeating the same choice is UNCHANGED.
        call("putToVote", Map.of("id", id, "options", new int[]{1}));
        call("putToVote", Map.of("id", id, "options", new int[]{1}));
        assertEquals(UNCHANGED, result("onVotePutTo"));
        // Publishing is refused while the vote runs and accepted once it is stopped.
        call("publishVote", Map.of("id", id));
        assertEquals(BAD_STATE, result("onVotePublish"));
        call("stopVote", Map.of("id", id));
        call("publishVote", Map.of("id", id));
        assertEquals(0, result("onVotePublish"));
        // carol and dave chose option 0 and ann option 1, so the counts read [2,1].
        assertEquals("[2,1]", pb(((List<?>) last("onVoteNotice").get("buffers")).get(0)).get("counts").toString());
        // After deletion, getVote reports NOT_FOUND, echoing the id with empty buffers.
        call("deleteVote", Map.of("id", id));
        assertEquals(0, result("onVoteDelete"));
        call("getVote", Map.of("id", id));
        assertEquals(Map.of("event", "onVoteGet", "result", NOT_FOUND, "id", id, "buffers", List.of()), last("onVoteGet"));
        // An id that fits 32 bits comes from the codec as an Integer.
        call("getVote", Map.of("id", 7));
        // The small id comes back widened to the Long 7L.
        assertEquals(7L, last("onVoteGet").get("id"));
    }

    @Test
    public void aVoteEndsWhenItsDurationHasPassed() {
        enter(1001, "");
        call("authTempAdmin", "chair1001");
        // The duration is 1, and advancing the main looper by one second is enough to end the
        // vote.
        call("addVote", Map.of("vote", bytes("{\"title\": \"Lunch\", \"options\": [\"Pizza\"], \"duration\": 1}")));
        long id = pb(last("onVoteAdd").get("vote")).get("id").getAsLong();
        call("lanuchVote", Map.of("id", id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The timed end posts onVoteStop, after which choosing is BAD_STATE and the vote's state
        // reads kVoteStateEnd.
        assertEquals(0, result("onVoteStop"));
        call("putToVote", Map.of("id", id, "options", new int[]{0}));
        assertEquals(BAD_STATE, result("onVotePutTo"));
        call("getVote", Map.of("id", id));
        assertEquals(VoteState.kVoteStateEnd, pb(((List<?>) last("onVoteGet").get("buffers")).get(0)).get("state").getAsInt());
    }

    @Test
    public void messagesAndDataReachTheirReceivers() {
        enter(1001, "");
        byte[] hello = bytes("hello");
        // The sender also receives the broadcast, with the same bytes.
        assertEquals(0, call("relayMsgToAll", hello));
        assertEquals("ann", last("onRelayMsgToAllNotify").get("sender"));
        assertArrayEquals(hello, (byte[]) last("onRelayMsgToAllNotify").get("msg"));
        // A message to dave succeeds but posts no notify to ann, while an unknown receiver is
        // NOT_FOUND.
        assertEquals(0, call("relayMsgToOne", Map.of("receiver", "dave", "msg", hello)));
        assertNull(last("onRelayMsgToOneNotify"));
        assertEquals(NOT_FOUND, call("relayMsgToOne", Map.of("receiver", "zed", "msg", hello)));
        // A text message to herself reaches ann, and its msg buffer decodes as JSON.
        assertEquals(0, call("relayTextMsgToOne", Map.of("receiver", "ann", "msg", bytes("{\"text\": \"Hi\"}"))));
        assertEquals("Hi", pb(last("onRelayTextMsgToOneNotify").get("msg")).get("text").getAsString());

        // Sending a sync command needs the data synchrony role; after applyDataSynchrony it
        // succeeds.
        call("dataSynchronizeCommand", bytes("{\"custom_data\": \"page 3\"}"));
        assertEquals(NO_PERMISSION, result("onDataSyncCommand"));
        call("applyDataSynchrony", true);
        call("dataSynchronizeCommand", bytes("{\"custom_data\": \"page 3\"}"));
        assertEquals(0, result("onDataSyncCommand"));
        JsonObject sync = base("getConfSyncState", null);
        // The sync state then names ann as syncer and keeps the custom_data sent.
        assertEquals(List.of("ann", "page 3"), List.of(sync.get("syncer").getAsString(), sync.get("custom_data").getAsString()));

        // The response buffer carries dave's attendee record.
        call("requestRemoteMonitor", Map.of("receiver", "dave"));
        assertEquals("Dave Kim", pb(last("onRemoteMonitorRespond").get("buffer")).get("name").getAsString());
        // Renaming notifies everyone with the new name, and renaming to the same name is UNCHANGED
        // as the reply value.
        assertEquals(0, call("updateAttendeeName", "Annie"));
        assertEquals(Map.of("event", "onUpdateAttendeeNameNotify", "account", "ann", "name", "Annie"), last("onUpdateAttendeeNameNotify"));
        assertEquals(UNCHANGED, call("updateAttendeeName", "Annie"));
    }

    @Test
    public void theFileStoreKeepsWhoMayDownloadAndHowFar() {
        enter(1001, "");
        // The task is identified by its id 5; the same bytes are reused for every file call.
        byte[] file = bytes("{\"id\": 5, \"name\": \"plan.pdf\", \"size\": 1024}");
        call("addUploadFileTask", Map.of("store", file, "downloaders", List.of("dave")));
        assertEquals(List.of("dave"), last("onAddUploadFileTask").get("downloaders"));
        // Adding the same task again is UNCHANGED, even with a different downloader list.
        call("addUploadFileTask", Map.of("store", file, "downloaders", List.of()));
        assertEquals(UNCHANGED, result("onAddUploadFileTask"));
        // Restricting replaces the downloaders, so the state table below lists carol and not dave.
        assertEquals(0, call("restrictFileDownloadAttendeeList", Map.of("store", file, "downloaders", List.of("carol"))));
        // The download event echoes the local path given.
        call("downloadFile", Map.of("store", file, "local", "/tmp/plan.pdf", "alias", "plan"));
        assertEquals(List.of(0, "/tmp/plan.pdf"), List.of(result("onDownloadFile"), last("onDownloadFile").get("local")));
        // Completion is accepted once; a second completion is BAD_STATE.
        assertEquals(0, call("downloadFileCompleted", file));
        assertEquals(BAD_STATE, call("downloadFileCompleted", file));
        // The table is JSON bytes: ann's entry is 4 after completing and carol's 0. self true
        // narrows it to ann alone.
        assertEquals("{\"ann\":4,\"carol\":0}", new String((byte[]) call("getFileDownloadStateTable", Map.of("store", file, "self", false))));
        assertEquals("{\"ann\":4}", new String((byte[]) call("getFileDownloadStateTable", Map.of("store", file, "self", true))));

        // Modifying the task's state is reflected in the returned buffer.
        call("modifyUploadFileTaskState", bytes("{\"id\": 5, \"state\": 4}"));
        assertEquals(4, pb(last("onModifyUploadFileTaskState").get("buffer")).get("state").getAsInt());
        call("getUploadFileTaskList", null);
        assertEquals("plan.pdf", pb(((List<?>) last("onGetUploadFileTaskList").get("buffers")).get(0)).get("name").getAsString());
        // The second delete is NOT_FOUND, and the state table of a deleted task comes back null.
        call("deleteUploadFileTask", file);
        call("deleteUploadFileTask", file);
        assertEquals(NOT_FOUND, result("onDeleteUploadFileTask"));
        assertNull(call("getFileDownloadStateTable", Map.of("store", file, "self", false)));
    }
}
