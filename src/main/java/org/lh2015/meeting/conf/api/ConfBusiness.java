/*
 * Connects Java code to a native conference engine in both directions, with this class adding no
 * state beyond its observer list. Going out, each public request method unwraps its arguments and
 * calls the private native method of the same shape, then returns that method's int status.
 * FileStore, ConfSyncData, ConfGroup, ConfVote and ConfTextMessage become long handles through
 * getNativeObject, and a List becomes an array. Coming in, native code calls the package-private
 * @CalledByNative methods, and each one loops over mObservers, calling the Listener method of the
 * same name. Nothing is queued, so a listener has to be registered before an event fires to
 * receive it.
 */
package org.lh2015.meeting.conf.api;

import java.util.List;

import org.chromium.base.ObserverList;
import org.chromium.base.annotations.CalledByNative;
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
 * The conference business calls. Each request returns the native status code at once, and the
 * outcome arrives later through the Listener callbacks, passed on to every observer in the order
 * they were added.
 */
public class ConfBusiness {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfBusiness;
    /**
     * Holds the Listener instances that every dispatcher below walks, and is the only state the
     * callbacks read. Nothing in this class synchronizes it. Adding or removing observers on one
     * thread while native code dispatches on another is therefore left to the caller to
     * coordinate.
     */
    private final ObserverList<Listener> mObservers = new ObserverList<>();

    public ConfBusiness() {
        nativeConfBusiness = 0;
    }

    /**
     * Adding an observer twice keeps one entry, and removing one that was never added does
     * nothing.
     */
    public void addObserver(Listener listener) {
        // The listener stays referenced from mObservers until removeObserver is called with it. A
        // listener whose owner has gone away therefore stays reachable and keeps receiving
        // callbacks until it is removed.
        mObservers.addObserver(listener);
    }

    /**
     * Call this with the same instance that was added, because lookup goes by the listener object
     * and not by its type. No callback in this class removes observers, not even onLeaveConference
     * or onDisconnect.
     */
    public void removeObserver(Listener listener) {
        mObservers.removeObserver(listener);
    }

    /**
     * JNI binds these by name and signature, so renaming one or changing a parameter type breaks
     * the link to the native library at its first call. Each of these 72 methods has exactly one
     * public wrapper below. Object handles travel as long values produced by getNativeObject.
     */
    private native int nativeAddUploadFileTask(long store, String[] downloaders);
    private native int nativeDeleteUploadFileTask(long store);
    private native int nativeModifyUploadFileTaskState(long store);
    private native int nativeGetUploadFileTaskList();
    private native int nativeRestrictFileDownloadAttendeeList(long store, String[] downloaders);
    /**
     * The only native method here that returns data rather than an int status. The self flag is
     * forwarded untouched.
     */
    private native byte[] nativeGetFileDownloadStateTable(long store, boolean self);
    private native int nativeDownloadFile(long store, String localPath, String linkPath);
    private native int nativeDownloadFileCompleted(long store);
    /**
     * Takes the handle of a ConfSyncData rather than the object, the same pattern the FileStore
     * methods above use.
     */
    private native int nativeDataSyncCommand(long syncData);
    private native int nativeUpdateVideoShowName(int deviceId, String name);
    private native int nativeChangeVideoDeviceName(int deviceId, String name);
    private native int nativeSwitchMainVideo(int deviceId);
    /**
     * The long context is opaque to this class and passed through as given. onStartPreviewVideo
     * and onStopPreviewVideo deliver a long context of the same type to listeners.
     */
    private native int nativeStartPreviewVideo(String shower, int deviceId, long context);
    private native int nativeStopPreviewVideo(String shower, int deviceId, long context);
    private native int nativeGetVideoPreviewers(String shower, int deviceId);
    private native int nativeAuthTempAdmin(String password);
    private native int nativeAccreditTempAdmin(String account, boolean accredit);
    private native int nativeApplyTempAdmin(boolean apply);
    private native int nativeAccreditSpeak(String account, boolean accredit);
    private native int nativeApplySpeak(boolean apply);
    private native int nativeAccreditKeynoteSpeaker(String account, boolean accredit);
    private native int nativeApplyKeynoteSpeaker(boolean apply);
    private native int nativeAccreditDataOper(String account, boolean accredit);
    private native int nativeApplyDataOper(boolean apply);
    private native int nativeAccreditDataSync(String account, boolean accredit);
    private native int nativeApplyDataSync(boolean apply);
    private native int nativeAdminOperConfSetting(int cmd, int value);
    private native int nativeRestoreConfSettingForSelfOper();
    private native int nativeApplyConferenceLauncher(boolean apply);
    private native int nativeKickOutAttendee(String account, int type);
    private native int nativeStartDesktopShare();
    private native int nativeStopDesktopShare();
    private native int nativeOpRemoteDesktopShared(String sharer, boolean start);
    private native int nativeSignin();
    private native int nativeLaunchSignin(boolean launch);
    private native int nativeGetSigninRecord();
    private native int nativeStartRecord(boolean server, String name);
    private native int nativePauseRecord(boolean server, boolean paused);
    private native int nativeStopRecord(boolean server);
    private native int nativeStartPlayback(String recordId);
    private native int nativeStopPlayback();
    private native int nativeEnableVideo(boolean enable);
    private native int nativeRelayMsgToWaitEntryAttendee(String account, String msg);
    private native int nativeAnswerAskEntry(String account, boolean allow);
    private native int nativeGetWaitEntryAttendeeList();
    private native int nativeStartGroup(long group);
    private native int nativeStopGroup();
    private native int nativeGetGroupState();
    private native int nativeLeaveConference();
    private native int nativeLeaveConferenceNotWaitForRespond();
    private native int nativeAddVote(long vote);
    private native int nativeModifyVote(long vote);
    /**
     * After a vote has been added or modified, the vote requests identify it by a long id, not a
     * handle. Only creating and editing a vote needs a ConfVote object.
     */
    private native int nativeGetVote(long id);
    private native int nativeDeleteVote(long id);
    private native int nativePublishVote(long id);
    private native int nativeLanuchVote(long id);
    private native int nativePutToVote(long id, int[] options);
    private native int nativeStopVote(long id);
    private native int nativeUpdateAttendeeName(String name);
    private native int nativeSetConfPassword(String password);
    private native int nativeSetVoiceDeviceStatus(String account, boolean input, boolean disabled);
    /**
     * Relayed messages take two forms: raw byte arrays passed as they are, and ConfTextMessage
     * objects passed by handle through the two methods that follow.
     */
    private native int nativeRelayMsgToOne(String account, byte[] msg);
    private native int nativeRelayMsgToAll(byte[] msg);
    private native int nativeRelayTextMsgToOne(String account, long msg);
    private native int nativeRelayTextMsgToAll(long msg);
    private native int nativeRequestRemoteMonitor(String account);
    private native int nativePauseMediaPlay(boolean paused);
    private native int nativeStartMediaPlay(String name, int flag);
    private native int nativeStopMediaPlay();
    private native int nativeCaptureVideoState(int deviceId, boolean enable);
    /**
     * These two receive Java objects directly instead of long handles, an AccountAndId array and
     * the ConfEntryOptions instance itself, so no getNativeObject conversion applies to them.
     */
    private native int nativeEntryGroup(AccountAndId[] accounts);
    private native int nativeEntryConference(ConfEntryOptions options);

    /**
     * Handle arguments (FileStore, ConfGroup, ConfVote, ConfTextMessage, ConfSyncData) are passed
     * as their native objects, so none of them may be null.
     */
    public int addUploadFileTask(FileStore store, String[] downloaders) {
        // The downloaders array goes to native code as the same reference the caller passed. It is
        // not copied and not checked for null or emptiness here.
        return nativeAddUploadFileTask(store.getNativeObject(), downloaders);
    }

    public int deleteUploadFileTask(FileStore store) {
        return nativeDeleteUploadFileTask(store.getNativeObject());
    }

    /**
     * Only the handle is sent; no separate state value appears in the signature.
     */
    public int modifyUploadFileTaskState(FileStore store) {
        return nativeModifyUploadFileTaskState(store.getNativeObject());
    }

    /**
     * The int returned is only the request status; the list itself is not returned by this method.
     */
    public int getUploadFileTaskList() {
        return nativeGetUploadFileTaskList();
    }

    /**
     * Same shape as addUploadFileTask: the store handle plus a downloaders array, both passed
     * straight through.
     */
    public int restrictFileDownloadAttendeeList(FileStore store, String[] downloaders) {
        return nativeRestrictFileDownloadAttendeeList(store.getNativeObject(), downloaders);
    }

    /**
     * Answers with the table itself, as native PB bytes, since no callback reports it.
     */
    public byte[] getFileDownloadStateTable(FileStore store, boolean self) {
        // A FileStore is required even when self is true, because its handle is read before the
        // native call is made.
        return nativeGetFileDownloadStateTable(store.getNativeObject(), self);
    }

    public int downloadFile(FileStore store, String localPath, String linkPath) {
        // localPath and linkPath are forwarded as two separate strings, neither checked here for
        // null or emptiness.
        return nativeDownloadFile(store.getNativeObject(), localPath, linkPath);
    }

    public int downloadFileCompleted(FileStore store) {
        return nativeDownloadFileCompleted(store.getNativeObject());
    }

    public int dataSyncCommand(ConfSyncData syncData) {
        // syncData is dereferenced before the native call. A null argument throws
        // NullPointerException in Java, and in that case nothing reaches native code.
        return nativeDataSyncCommand(syncData.getNativeObject());
    }

    public int updateVideoShowName(int deviceId, String name) {
        // This method and changeVideoDeviceName both take a device id and a name. This class keeps
        // no device table, so neither the id nor the name is validated before forwarding.
        return nativeUpdateVideoShowName(deviceId, name);
    }

    public int changeVideoDeviceName(int deviceId, String name) {
        return nativeChangeVideoDeviceName(deviceId, name);
    }

    public int switchMainVideo(int deviceId) {
        return nativeSwitchMainVideo(deviceId);
    }

    public int startPreviewVideo(String shower, int deviceId, long context) {
        // shower, deviceId and context go through unchanged, and stopPreviewVideo takes the same
        // three values in the same order.
        return nativeStartPreviewVideo(shower, deviceId, context);
    }

    public int stopPreviewVideo(String shower, int deviceId, long context) {
        return nativeStopPreviewVideo(shower, deviceId, context);
    }

    public int getVideoPreviewers(String shower, int deviceId) {
        // Unlike the start and stop preview calls, this takes no context value.
        return nativeGetVideoPreviewers(shower, deviceId);
    }

    public int authTempAdmin(String password) {
        // The password string is forwarded as given and not stored anywhere in this class.
        return nativeAuthTempAdmin(password);
    }

    public int accreditTempAdmin(String account, boolean accredit) {
        // Each role (temp admin, speak, keynote speaker, data oper, data sync) has a pair of
        // methods. One takes an account and a boolean, the other only a boolean, and both forward
        // the flag exactly as passed.
        return nativeAccreditTempAdmin(account, accredit);
    }

    public int applyTempAdmin(boolean apply) {
        return nativeApplyTempAdmin(apply);
    }

    public int accreditSpeak(String account, boolean accredit) {
        return nativeAccreditSpeak(account, accredit);
    }

    public int applySpeak(boolean apply) {
        return nativeApplySpeak(apply);
    }

    public int accreditKeynoteSpeaker(String account, boolean accredit) {
        return nativeAccreditKeynoteSpeaker(account, accredit);
    }

    public int applyKeynoteSpeaker(boolean apply) {
        return nativeApplyKeynoteSpeaker(apply);
    }

    public int accreditDataOper(String account, boolean accredit) {
        return nativeAccreditDataOper(account, accredit);
    }

    public int applyDataOper(boolean apply) {
        return nativeApplyDataOper(apply);
    }

    public int accreditDataSync(String account, boolean accredit) {
        return nativeAccreditDataSync(account, accredit);
    }

    public int applyDataSync(boolean apply) {
        return nativeApplyDataSync(apply);
    }

    public int adminOperConfSetting(int cmd, int value) {
        // cmd and value are raw ints forwarded unchanged. This class defines no constants for them
        // and does no range check.
        return nativeAdminOperConfSetting(cmd, value);
    }

    public int restoreConfSettingForSelfOper() {
        return nativeRestoreConfSettingForSelfOper();
    }

    public int applyConferenceLauncher(boolean apply) {
        return nativeApplyConferenceLauncher(apply);
    }

    public int kickOutAttendee(String account, int type) {
        // type is a raw int, and the kick-out callbacks also carry an int type back to listeners.
        return nativeKickOutAttendee(account, type);
    }

    public int startDesktopShare() {
        // The desktop-share start and stop calls take no arguments. Their callbacks report prev
        // and cur as ints.
        return nativeStartDesktopShare();
    }

    public int stopDesktopShare() {
        return nativeStopDesktopShare();
    }

    public int opRemoteDesktopShared(String sharer, boolean start) {
        // The start flag selects the direction, so one method covers both starting and stopping
        // for the given sharer.
        return nativeOpRemoteDesktopShared(sharer, start);
    }

    public int signin() {
        return nativeSignin();
    }

    public int launchSignin(boolean launch) {
        return nativeLaunchSignin(launch);
    }

    public int getSigninRecord() {
        return nativeGetSigninRecord();
    }

    public int startRecord(boolean server, String name) {
        // The server flag is forwarded as given. pauseRecord and stopRecord take the same boolean,
        // and this class does not remember which value a start used.
        return nativeStartRecord(server, name);
    }

    public int pauseRecord(boolean server, boolean paused) {
        return nativePauseRecord(server, paused);
    }

    public int stopRecord(boolean server) {
        return nativeStopRecord(server);
    }

    public int startPlayback(String recordId) {
        // recordId is forwarded as given. stopPlayback takes no id, and this class keeps none to
        // match them up.
        return nativeStartPlayback(recordId);
    }

    public int stopPlayback() {
        return nativeStopPlayback();
    }

    public int enableVideo(boolean enable) {
        return nativeEnableVideo(enable);
    }

    public int relayMsgToWaitEntryAttendee(String account, String msg) {
        // msg here is a String, while relayMsgToOne and relayMsgToAll take byte arrays.
        return nativeRelayMsgToWaitEntryAttendee(account, msg);
    }

    public int answerAskEntry(String account, boolean allow) {
        // allow is forwarded unchanged together with the named account.
        return nativeAnswerAskEntry(account, allow);
    }

    public int getWaitEntryAttendeeList() {
        return nativeGetWaitEntryAttendeeList();
    }

    public int startGroup(ConfGroup group) {
        // Starting a group needs a ConfGroup handle, but stopGroup and getGroupState take no
        // arguments.
        return nativeStartGroup(group.getNativeObject());
    }

    public int stopGroup() {
        return nativeStopGroup();
    }

    public int getGroupState() {
        return nativeGetGroupState();
    }

    public int leaveConference() {
        // Both leave methods forward without arguments and change nothing in this object.
        // Observers stay registered afterwards and keep receiving whatever native code reports
        // next.
        return nativeLeaveConference();
    }

    public int leaveConferenceNotWaitForRespond() {
        return nativeLeaveConferenceNotWaitForRespond();
    }

    public int addVote(ConfVote vote) {
        // Adding and modifying a vote both send the ConfVote handle. The id-based vote calls below
        // need no object.
        return nativeAddVote(vote.getNativeObject());
    }

    public int modifyVote(ConfVote vote) {
        return nativeModifyVote(vote.getNativeObject());
    }

    public int getVote(long id) {
        return nativeGetVote(id);
    }

    public int deleteVote(long id) {
        return nativeDeleteVote(id);
    }

    public int publishVote(long id) {
        return nativePublishVote(id);
    }

    public int lanuchVote(long id) {
        return nativeLanuchVote(id);
    }

    public int putToVote(long id, int[] options) {
        // options is passed as the caller's int array, with no copy, length check or duplicate
        // check here. An empty array goes through as an empty array.
        return nativePutToVote(id, options);
    }

    public int stopVote(long id) {
        return nativeStopVote(id);
    }

    public int updateAttendeeName(String name) {
        return nativeUpdateAttendeeName(name);
    }

    public int setConfPassword(String password) {
        return nativeSetConfPassword(password);
    }

    public int setVoiceDeviceStatus(String account, boolean input, boolean disabled) {
        // The two booleans travel in a fixed order, input before disabled. Swapping them at a call
        // site still compiles but sends a different request.
        return nativeSetVoiceDeviceStatus(account, input, disabled);
    }

    public int relayMsgToOne(String account, byte[] msg) {
        return nativeRelayMsgToOne(account, msg);
    }

    public int relayMsgToAll(byte[] msg) {
        return nativeRelayMsgToAll(msg);
    }

    public int relayTextMsgToOne(String account, ConfTextMessage msg) {
        // account comes first, and the ConfTextMessage is sent by its handle.
        return nativeRelayTextMsgToOne(account, msg.getNativeObject());
    }

    public int relayTextMsgToAll(ConfTextMessage msg) {
        return nativeRelayTextMsgToAll(msg.getNativeObject());
    }

    public int requestRemoteMonitor(String account) {
        return nativeRequestRemoteMonitor(account);
    }

    public int pauseMediaPlay(boolean paused) {
        // One boolean covers both pausing and resuming, unlike the separate start and stop
        // media-play methods.
        return nativePauseMediaPlay(paused);
    }

    public int startMediaPlay(String name, int flag) {
        // name and flag are forwarded untouched. The media-play callbacks report an int flag
        // alongside the URL and states.
        return nativeStartMediaPlay(name, flag);
    }

    public int stopMediaPlay() {
        return nativeStopMediaPlay();
    }

    public int captureVideoState(int deviceId, boolean enable) {
        // The device id is not checked against any known device before forwarding.
        return nativeCaptureVideoState(deviceId, enable);
    }

    public int entryGroup(List<AccountAndId> accounts) {
        // toArray(new AccountAndId[0]) allocates an array matching the list's size, so a list of
        // three entries becomes an array of length 3. An empty list sends an empty array, and a
        // null list throws NullPointerException before native code runs.
        return nativeEntryGroup(accounts.toArray(new AccountAndId[0]));
    }

    public int entryConference(ConfEntryOptions options) {
        // options reaches native code as the Java object itself, not as a handle, and is not
        // checked for null here.
        return nativeEntryConference(options);
    }

    /*native call*/
    /**
     * Every callback below passes its arguments through unchanged to each observer. They run on
     * the thread native code calls from, with no reposting.
     */
    @CalledByNative
    void onEntryConference(int result) {
        // When no observer is registered, the event is simply dropped. Nothing records it for
        // listeners added later.
        for (Listener listener : mObservers) listener.onEntryConference(result);
    }

    @CalledByNative
    void onDisconnect(int result) {
        // Like every other dispatcher, this leaves mObservers untouched. Removing listeners after
        // a disconnect is up to their owners.
        for (Listener listener : mObservers) listener.onDisconnect(result);
    }

    @CalledByNative
    void onExpiredConference(int id, int time) {
        // id and time both arrive as ints and are not converted. Several later callbacks carry
        // time as a long instead.
        for (Listener listener : mObservers) listener.onExpiredConference(id, time);
    }

    @CalledByNative
    void onAskEntryNotify(String account, String name, boolean cancel, int reason) {
        // Cancelled and new requests go through the same call, and the dispatcher does not filter
        // on cancel or reason.
        for (Listener listener : mObservers) listener.onAskEntryNotify(account, name, cancel, reason);
    }

    @CalledByNative
    void onLeaveConference(int result) {
        for (Listener listener : mObservers) listener.onLeaveConference(result);
    }

    @CalledByNative
    void onRemoveConference(int id) {
        for (Listener listener : mObservers) listener.onRemoveConference(id);
    }

    @CalledByNative
    void onAddUploadFileTask(int result, FileStore file, String[] downloaders) {
        // Each observer receives the very FileStore and downloaders array that native code passed.
        // If one observer changes the array, observers later in the list see the change.
        for (Listener listener : mObservers) listener.onAddUploadFileTask(result, file, downloaders);
    }

    @CalledByNative
    void onAddUploadFileTaskNotify(FileStore file, String[] downloaders) {
        for (Listener listener : mObservers) listener.onAddUploadFileTaskNotify(file, downloaders);
    }

    @CalledByNative
    void onDeleteUploadFileTask(int result, FileStore file) {
        for (Listener listener : mObservers) listener.onDeleteUploadFileTask(result, file);
    }

    @CalledByNative
    void onDeleteUploadFileTaskNotify(String operator, FileStore file) {
        for (Listener listener : mObservers) listener.onDeleteUploadFileTaskNotify(operator, file);
    }

    @CalledByNative
    void onGetUploadFileTaskList(int result, FileStore[] files) {
        // files is not checked for null or length here. Every observer gets whatever array native
        // code supplies.
        for (Listener listener : mObservers) listener.onGetUploadFileTaskList(result, files);
    }

    @CalledByNative
    void onModifyUploadFileTaskState(int result, FileStore file) {
        for (Listener listener : mObservers) listener.onModifyUploadFileTaskState(result, file);
    }

    @CalledByNative
    void onModifyUploadFileTaskStateNotify(FileStore file) {
        for (Listener listener : mObservers) listener.onModifyUploadFileTaskStateNotify(file);
    }

    @CalledByNative
    void onDownloadFile(int result, FileStore file, String localPath, String linkPath) {
        for (Listener listener : mObservers) listener.onDownloadFile(result, file, localPath, linkPath);
    }

    @CalledByNative
    void onDownloadFileNotify(FileStore file) {
        for (Listener listener : mObservers) listener.onDownloadFileNotify(file);
    }

    @CalledByNative
    void onDataSyncCommand(int result) {
        for (Listener listener : mObservers) listener.onDataSyncCommand(result);
    }

    @CalledByNative
    void onDataSyncCommandNotify(String syncer, ConfSyncData syncData) {
        for (Listener listener : mObservers) listener.onDataSyncCommandNotify(syncer, syncData);
    }

    @CalledByNative
    void onVideoShowNameChangedNotify(String account, int deviceId, String name) {
        for (Listener listener : mObservers) listener.onVideoShowNameChangedNotify(account, deviceId, name);
    }

    @CalledByNative
    void onVideoDeviceNameChangedNotify(String account, int deviceId, String name) {
        for (Listener listener : mObservers) listener.onVideoDeviceNameChangedNotify(account, deviceId, name);
    }

    @CalledByNative
    void onSwitchMainVideoNotify(String account, int prev, int cur) {
        // prev and cur are ints passed as received, so an observer can compare them without
        // keeping its own copy of the earlier value.
        for (Listener listener : mObservers) listener.onSwitchMainVideoNotify(account, prev, cur);
    }

    @CalledByNative
    void onStartPreviewVideo(int result, String previewer, int deviceId, long context) {
        // context arrives as a long, the same type the preview requests send.
        for (Listener listener : mObservers) listener.onStartPreviewVideo(result, previewer, deviceId, context);
    }

    @CalledByNative
    void onStartPreviewVideoNotify(String previewer, int deviceId) {
        for (Listener listener : mObservers) listener.onStartPreviewVideoNotify(previewer, deviceId);
    }

    @CalledByNative
    void onStopPreviewVideo(int result, String previewer, int deviceId, long context) {
        for (Listener listener : mObservers) listener.onStopPreviewVideo(result, previewer, deviceId, context);
    }

    @CalledByNative
    void onStopPreviewVideoNotify(String previewer, int deviceId) {
        for (Listener listener : mObservers) listener.onStopPreviewVideoNotify(previewer, deviceId);
    }

    @CalledByNative
    void onClearAudioLevel(String account) {
        for (Listener listener : mObservers) listener.onClearAudioLevel(account);
    }

    @CalledByNative
    void onGetVideoPreviewers(int result, String shower, int deviceId, String[] previewers) {
        // The previewers array is one shared instance across all observers, like every array these
        // callbacks pass.
        for (Listener listener : mObservers) listener.onGetVideoPreviewers(result, shower, deviceId, previewers);
    }

    @CalledByNative
    void onTempAdminNotify(String account, int prev, int cur, boolean admin) {
        // The account, prev, cur and boolean shape repeats for each role notification: temp admin,
        // speak, keynote speaker, data op and sync op.
        for (Listener listener : mObservers) listener.onTempAdminNotify(account, prev, cur, admin);
    }

    @CalledByNative
    void onAuthTempAdmin(int result, String auther) {
        for (Listener listener : mObservers) listener.onAuthTempAdmin(result, auther);
    }

    @CalledByNative
    void onAccreditTempAdmin(int result, String admin, int prev, int cur, boolean accredit) {
        // Role callbacks that carry a result add a leading int to that same prev and cur shape.
        for (Listener listener : mObservers) listener.onAccreditTempAdmin(result, admin, prev, cur, accredit);
    }

    @CalledByNative
    void onApplyTempAdmin(int result, String applicant, int prev, int cur, boolean apply) {
        for (Listener listener : mObservers) listener.onApplyTempAdmin(result, applicant, prev, cur, apply);
    }

    @CalledByNative
    void onSpeakNotify(String account, int prev, int cur, boolean speak) {
        for (Listener listener : mObservers) listener.onSpeakNotify(account, prev, cur, speak);
    }

    @CalledByNative
    void onAccreditSpeakOper(int result, String speaker, int prev, int cur, boolean accredit) {
        for (Listener listener : mObservers) listener.onAccreditSpeakOper(result, speaker, prev, cur, accredit);
    }

    @CalledByNative
    void onApplySpeakOper(int result, String applicant, int prev, int cur, boolean apply) {
        for (Listener listener : mObservers) listener.onApplySpeakOper(result, applicant, prev, cur, apply);
    }

    @CalledByNative
    void onKeynoteSpeakerNotify(String account, int prev, int cur, boolean speak) {
        for (Listener listener : mObservers) listener.onKeynoteSpeakerNotify(account, prev, cur, speak);
    }

    @CalledByNative
    void onAccreditKeynoteSpeakerOper(int result, String keynoteSpeaker, int prev, int cur, boolean accredit) {
        for (Listener listener : mObservers) listener.onAccreditKeynoteSpeakerOper(result, keynoteSpeaker, prev, cur, accredit);
    }

    @CalledByNative
    void onApplyKeynoteSpeakerOper(int result, String applicant, int prev, int cur, boolean apply) {
        for (Listener listener : mObservers) listener.onApplyKeynoteSpeakerOper(result, applicant, prev, cur, apply);
    }

    @CalledByNative
    void onDataOpNotify(String account, int prev, int cur, boolean op) {
        for (Listener listener : mObservers) listener.onDataOpNotify(account, prev, cur, op);
    }

    @CalledByNative
    void onAccreditDataOper(int result, String dataOperator, int prev, int cur, boolean accredit) {
        for (Listener listener : mObservers) listener.onAccreditDataOper(result, dataOperator, prev, cur, accredit);
    }

    @CalledByNative
    void onApplyDataOper(int result, String applicant, int prev, int cur, boolean apply) {
        for (Listener listener : mObservers) listener.onApplyDataOper(result, applicant, prev, cur, apply);
    }

    @CalledByNative
    void onSyncOpNotify(String account, int prev, int cur, boolean sync) {
        for (Listener listener : mObservers) listener.onSyncOpNotify(account, prev, cur, sync);
    }

    @CalledByNative
    void onAccreditDataSync(int result, String syncer, int prev, int cur, boolean accredit) {
        for (Listener listener : mObservers) listener.onAccreditDataSync(result, syncer, prev, cur, accredit);
    }

    @CalledByNative
    void onApplyDataSync(int result, String applicant, int prev, int cur, boolean apply) {
        for (Listener listener : mObservers) listener.onApplyDataSync(result, applicant, prev, cur, apply);
    }

    @CalledByNative
    void onAdminOperConfSetting(int result, int cmd, int value) {
        // cmd and value have the same int types that adminOperConfSetting sends.
        for (Listener listener : mObservers) listener.onAdminOperConfSetting(result, cmd, value);
    }

    @CalledByNative
    void onAdminOperConfSettingNotify(String admin, int cmd, int value) {
        for (Listener listener : mObservers) listener.onAdminOperConfSettingNotify(admin, cmd, value);
    }

    @CalledByNative
    void onRestoreConfSettingForSelfOper(int result) {
        for (Listener listener : mObservers) listener.onRestoreConfSettingForSelfOper(result);
    }

    @CalledByNative
    void onRestoreConfSettingForSelfOperNotify(String operator) {
        for (Listener listener : mObservers) listener.onRestoreConfSettingForSelfOperNotify(operator);
    }

    @CalledByNative
    void onApplyConfLauncher(int result, boolean apply) {
        for (Listener listener : mObservers) listener.onApplyConfLauncher(result, apply);
    }

    @CalledByNative
    void onApplyConfLauncherNotify(String applicant, boolean apply) {
        for (Listener listener : mObservers) listener.onApplyConfLauncherNotify(applicant, apply);
    }

    @CalledByNative
    void onKickoutAttendee(int result, String account, int type) {
        for (Listener listener : mObservers) listener.onKickoutAttendee(result, account, type);
    }

    @CalledByNative
    void onKickoutAttendeeNotify(String operator, String account, int type) {
        for (Listener listener : mObservers) listener.onKickoutAttendeeNotify(operator, account, type);
    }

    @CalledByNative
    void onStartDesktopShare(int result, int prev, int cur) {
        for (Listener listener : mObservers) listener.onStartDesktopShare(result, prev, cur);
    }

    @CalledByNative
    void onStartDesktopShareNotify(String account, int prev, int cur) {
        for (Listener listener : mObservers) listener.onStartDesktopShareNotify(account, prev, cur);
    }

    @CalledByNative
    void onStopDesktopShare(int result, int prev, int cur) {
        for (Listener listener : mObservers) listener.onStopDesktopShare(result, prev, cur);
    }

    @CalledByNative
    void onStopDesktopShareNotify(String account, int prev, int cur) {
        for (Listener listener : mObservers) listener.onStopDesktopShareNotify(account, prev, cur);
    }

    @CalledByNative
    void onOpRemoteDesktopShared(int result, String sharer, boolean start) {
        for (Listener listener : mObservers) listener.onOpRemoteDesktopShared(result, sharer, start);
    }

    @CalledByNative
    void onOpRemoteDesktopSharedNotify(String operator, String sharer, boolean start) {
        for (Listener listener : mObservers) listener.onOpRemoteDesktopSharedNotify(operator, sharer, start);
    }

    @CalledByNative
    void onLaunchSignin(int result, boolean launch, long time) {
        // time is a long here, whereas onExpiredConference receives an int time.
        for (Listener listener : mObservers) listener.onLaunchSignin(result, launch, time);
    }

    @CalledByNative
    void onLaunchSigninNotify(String operator, boolean launch, long time) {
        for (Listener listener : mObservers) listener.onLaunchSigninNotify(operator, launch, time);
    }

    @CalledByNative
    void onSignin(int result) {
        for (Listener listener : mObservers) listener.onSignin(result);
    }

    @CalledByNative
    void onSigninNotify(String name, long time) {
        for (Listener listener : mObservers) listener.onSigninNotify(name, time);
    }

    @CalledByNative
    void onGetSigninRecord(int result, String launcher, SigninInfo[] records) {
        // launcher and the SigninInfo records are handed over as received, and records is not
        // checked for null.
        for (Listener listener : mObservers) listener.onGetSigninRecord(result, launcher, records);
    }

    @CalledByNative
    void onStartRecord(int result, boolean server) {
        for (Listener listener : mObservers) listener.onStartRecord(result, server);
    }

    @CalledByNative
    void onStartRecordNotify(String operator, boolean server) {
        for (Listener listener : mObservers) listener.onStartRecordNotify(operator, server);
    }

    @CalledByNative
    void onPauseRecord(int result, boolean server, boolean paused) {
        for (Listener listener : mObservers) listener.onPauseRecord(result, server, paused);
    }

    @CalledByNative
    void onPauseRecordNotify(String operator, boolean server, boolean paused) {
        for (Listener listener : mObservers) listener.onPauseRecordNotify(operator, server, paused);
    }

    @CalledByNative
    void onStopRecord(int result, boolean server) {
        for (Listener listener : mObservers) listener.onStopRecord(result, server);
    }

    @CalledByNative
    void onStopRecordNotify(String operator, boolean server) {
        for (Listener listener : mObservers) listener.onStopRecordNotify(operator, server);
    }

    @CalledByNative
    void onRecordServerStatusNotify(int server, boolean valid) {
        // server is an int here, while the record requests and the other record callbacks use a
        // boolean server.
        for (Listener listener : mObservers) listener.onRecordServerStatusNotify(server, valid);
    }

    @CalledByNative
    void onStartPlayback(int result, String url, int oldState, int newState) {
        // The oldState and newState ints recur across the playback and media-play callbacks,
        // always after the other arguments.
        for (Listener listener : mObservers) listener.onStartPlayback(result, url, oldState, newState);
    }

    @CalledByNative
    void onPausePlayback(int result, boolean paused, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onPausePlayback(result, paused, oldState, newState);
    }

    @CalledByNative
    void onPausePlaybackNotify(String operator, boolean paused, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onPausePlaybackNotify(operator, paused, oldState, newState);
    }

    @CalledByNative
    void onStopPlayback(int result, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStopPlayback(result, oldState, newState);
    }

    @CalledByNative
    void onStartPlaybackNotify(String operator, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStartPlaybackNotify(operator, oldState, newState);
    }

    @CalledByNative
    void onStopPlaybackNotify(String operator, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStopPlaybackNotify(operator, oldState, newState);
    }

    @CalledByNative
    void onUpdateAttendee(ConfAttendee prev, ConfAttendee cur) {
        // Every observer gets the same prev and cur ConfAttendee instances. An observer that keeps
        // them holds objects the other observers can also reach.
        for (Listener listener : mObservers) listener.onUpdateAttendee(prev, cur);
    }

    @CalledByNative
    void onAddSelfAttendee(ConfAttendee attendee) {
        for (Listener listener : mObservers) listener.onAddSelfAttendee(attendee);
    }

    @CalledByNative
    void onRemoveAttendee(String account) {
        for (Listener listener : mObservers) listener.onRemoveAttendee(account);
    }

    @CalledByNative
    void onUpdateAttendeeNameNotify(String account, String name) {
        for (Listener listener : mObservers) listener.onUpdateAttendeeNameNotify(account, name);
    }

    @CalledByNative
    void onSetVoiceDeviceStatus(int result, String account, boolean input, boolean blocked, int oldState, int newState) {
        // Carries the same two booleans as setVoiceDeviceStatus plus oldState and newState. The
        // second boolean is named blocked here and disabled in the request.
        for (Listener listener : mObservers) listener.onSetVoiceDeviceStatus(result, account, input, blocked, oldState, newState);
    }

    @CalledByNative
    void onSetVoiceDeviceStatusNotify(String operator, String account, boolean input, boolean blocked, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onSetVoiceDeviceStatusNotify(operator, account, input, blocked, oldState, newState);
    }

    @CalledByNative
    void onAttendeeOnline(ConfAttendee attendee) {
        for (Listener listener : mObservers) listener.onAttendeeOnline(attendee);
    }

    @CalledByNative
    void onAttendeeOffline(String account) {
        for (Listener listener : mObservers) listener.onAttendeeOffline(account);
    }

    @CalledByNative
    void onSetConfPassword(int result) {
        for (Listener listener : mObservers) listener.onSetConfPassword(result);
    }

    @CalledByNative
    void onSetConfPasswordNotify(String account) {
        for (Listener listener : mObservers) listener.onSetConfPasswordNotify(account);
    }

    @CalledByNative
    void onRelayMsgToOneNotify(String sender, String receiver, byte[] msg) {
        // The msg array is shared by all observers, so changing its bytes in one observer changes
        // what later observers read.
        for (Listener listener : mObservers) listener.onRelayMsgToOneNotify(sender, receiver, msg);
    }

    @CalledByNative
    void onRelayMsgToAllNotify(String sender, byte[] msg) {
        for (Listener listener : mObservers) listener.onRelayMsgToAllNotify(sender, msg);
    }

    @CalledByNative
    void onRelayTextMsgToOneNotify(String sender, String receiver, ConfTextMessage msg) {
        for (Listener listener : mObservers) listener.onRelayTextMsgToOneNotify(sender, receiver, msg);
    }

    @CalledByNative
    void onRelayTextMsgToAllNotify(String sender, ConfTextMessage msg) {
        for (Listener listener : mObservers) listener.onRelayTextMsgToAllNotify(sender, msg);
    }

    @CalledByNative
    void onRemoteMonitorRespond(String sender, ConfRemoteMonitor info) {
        for (Listener listener : mObservers) listener.onRemoteMonitorRespond(sender, info);
    }

    @CalledByNative
    void onCaptureVideoStateNotify(String account, int deviceId, boolean valid) {
        for (Listener listener : mObservers) listener.onCaptureVideoStateNotify(account, deviceId, valid);
    }

    @CalledByNative
    void onEnableVideoNotify(String account, boolean enabled) {
        for (Listener listener : mObservers) listener.onEnableVideoNotify(account, enabled);
    }

    @CalledByNative
    void onVideoDeviceChangedNotify(String account, VideoDeviceState[] prev, VideoDeviceState[] cur, int prevCount, int curCount) {
        // prevCount and curCount travel separately from the prev and cur arrays, and nothing here
        // checks them against the array lengths.
        for (Listener listener : mObservers) listener.onVideoDeviceChangedNotify(account, prev, cur, prevCount, curCount);
    }

    @CalledByNative
    void onEntryGroupNotify(String launcher, int id) {
        for (Listener listener : mObservers) listener.onEntryGroupNotify(launcher, id);
    }

    @CalledByNative
    void onConfAttributeChangedNotify(ConfAttribute prev, ConfAttribute cur) {
        // This notification and the run-state and sync-state ones below each hand over both the
        // previous and the current object, not only the new one.
        for (Listener listener : mObservers) listener.onConfAttributeChangedNotify(prev, cur);
    }

    @CalledByNative
    void onConfRunStateChangedNotify(ConfRunState prev, ConfRunState cur) {
        for (Listener listener : mObservers) listener.onConfRunStateChangedNotify(prev, cur);
    }

    @CalledByNative
    void onConfSyncStateChangedNotify(ConfSyncState prev, ConfSyncState cur) {
        for (Listener listener : mObservers) listener.onConfSyncStateChangedNotify(prev, cur);
    }

    @CalledByNative
    void onGroupNotice(ConfGroup group) {
        for (Listener listener : mObservers) listener.onGroupNotice(group);
    }

    @CalledByNative
    void onGetGroupState(int result, ConfGroup group) {
        // The group is passed along whatever the result value is; the dispatcher does not withhold
        // it when the result is non-zero.
        for (Listener listener : mObservers) listener.onGetGroupState(result, group);
    }

    @CalledByNative
    void onGetWaitEntryAttendeeList(int result, ConfWaitEntryAttendee[] attendees) {
        for (Listener listener : mObservers) listener.onGetWaitEntryAttendeeList(result, attendees);
    }

    @CalledByNative
    void onStartMediaPlay(int result, String url, int flag, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStartMediaPlay(result, url, flag, oldState, newState);
    }

    @CalledByNative
    void onStartMediaPlayNotify(String operator, String url, int flag, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStartMediaPlayNotify(operator, url, flag, oldState, newState);
    }

    @CalledByNative
    void onPauseMediaPlay(int result, boolean paused, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onPauseMediaPlay(result, paused, oldState, newState);
    }

    @CalledByNative
    void onPauseMediaPlayNotify(String operator, boolean paused, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onPauseMediaPlayNotify(operator, paused, oldState, newState);
    }

    @CalledByNative
    void onStopMediaPlay(int result, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStopMediaPlay(result, oldState, newState);
    }

    @CalledByNative
    void onStopMediaPlayNotify(String operator, int oldState, int newState) {
        for (Listener listener : mObservers) listener.onStopMediaPlayNotify(operator, oldState, newState);
    }

    @CalledByNative
    void onStopGroup(int result) {
        for (Listener listener : mObservers) listener.onStopGroup(result);
    }

    @CalledByNative
    void onStopGroupNotify(String operator) {
        for (Listener listener : mObservers) listener.onStopGroupNotify(operator);
    }

    @CalledByNative
    void onRelayMsgToWaitEntryAttendeeNotify(String msg) {
        // The only callback here about waiting attendees that carries just a message string.
        for (Listener listener : mObservers) listener.onRelayMsgToWaitEntryAttendeeNotify(msg);
    }

    @CalledByNative
    void onStartGroup(int result, ConfGroup group) {
        for (Listener listener : mObservers) listener.onStartGroup(result, group);
    }

    @CalledByNative
    void onStartGroupNotify(String operator, ConfGroup group) {
        for (Listener listener : mObservers) listener.onStartGroupNotify(operator, group);
    }

    @CalledByNative
    void onVoteAdd(int result, ConfVote vote) {
        for (Listener listener : mObservers) listener.onVoteAdd(result, vote);
    }

    @CalledByNative
    void onVoteAddNotify(String operator, ConfVote vote) {
        for (Listener listener : mObservers) listener.onVoteAddNotify(operator, vote);
    }

    @CalledByNative
    void onVoteModify(int result, ConfVote vote) {
        for (Listener listener : mObservers) listener.onVoteModify(result, vote);
    }

    @CalledByNative
    void onVoteModifyNotify(String operator, ConfVote vote) {
        for (Listener listener : mObservers) listener.onVoteModifyNotify(operator, vote);
    }

    @CalledByNative
    void onVoteGet(int result, long id, ConfVote[] votes) {
        // getVote sends a single long id, but this callback carries that id together with a
        // ConfVote array.
        for (Listener listener : mObservers) listener.onVoteGet(result, id, votes);
    }

    @CalledByNative
    void onVoteNotice(ConfVote[] votes) {
        // Carries only a votes array, with no result code and no operator.
        for (Listener listener : mObservers) listener.onVoteNotice(votes);
    }

    @CalledByNative
    void onVoteDelete(int result, long id) {
        for (Listener listener : mObservers) listener.onVoteDelete(result, id);
    }

    @CalledByNative
    void onVoteDeleteNotify(String operator, long id) {
        for (Listener listener : mObservers) listener.onVoteDeleteNotify(operator, id);
    }

    @CalledByNative
    void onVotePublish(int result, long id) {
        for (Listener listener : mObservers) listener.onVotePublish(result, id);
    }

    @CalledByNative
    void onVotePublishNotify(String operator, long id) {
        for (Listener listener : mObservers) listener.onVotePublishNotify(operator, id);
    }

    @CalledByNative
    void onVoteLanuch(int result, long id, long time) {
        for (Listener listener : mObservers) listener.onVoteLanuch(result, id, time);
    }

    @CalledByNative
    void onVoteLanuchNotify(String operator, long id, long time) {
        for (Listener listener : mObservers) listener.onVoteLanuchNotify(operator, id, time);
    }

    @CalledByNative
    void onVotePutTo(int result, long id, int[] options, long time) {
        // options has the same int array type that putToVote sends, followed by a long time.
        for (Listener listener : mObservers) listener.onVotePutTo(result, id, options, time);
    }

    @CalledByNative
    void onVotePutToNotify(String operator, long id, int[] options, long time) {
        for (Listener listener : mObservers) listener.onVotePutToNotify(operator, id, options, time);
    }

    @CalledByNative
    void onVoteStop(int result, long id, long time) {
        for (Listener listener : mObservers) listener.onVoteStop(result, id, time);
    }

    @CalledByNative
    void onVoteStopNotify(String operator, long id, long time) {
        // A new native callback needs a dispatcher shaped like these plus a Listener method of the
        // same name, or the loop has nothing to call.
        for (Listener listener : mObservers) listener.onVoteStopNotify(operator, id, time);
    }

    /**
     * A reply callback carries the request's result code; its *Notify twin tells the other
     * attendees, naming the one who acted.
     */
    public interface Listener {
        /**
         * Every method here is abstract with no default body, so each implementation must define
         * all 126. Adding a method breaks every implementing class until it adds the method too.
         */
        void onEntryConference(int result);
        void onDisconnect(int result);
        void onExpiredConference(int id, int time);
        void onAskEntryNotify(String account, String name, boolean cancel, int reason);
        void onLeaveConference(int result);
        void onRemoveConference(int id);
        /**
         * Arguments reach the implementation in the same order and as the same objects the
         * dispatcher received.
         */
        void onAddUploadFileTask(int result, FileStore file, String[] downloaders);
        void onAddUploadFileTaskNotify(FileStore file, String[] downloaders);
        void onDeleteUploadFileTask(int result, FileStore file);
        void onDeleteUploadFileTaskNotify(String operator, FileStore file);
        void onGetUploadFileTaskList(int result, FileStore[] files);
        void onModifyUploadFileTaskState(int result, FileStore file);
        void onModifyUploadFileTaskStateNotify(FileStore file);
        void onDownloadFile(int result, FileStore file, String localPath, String linkPath);
        void onDownloadFileNotify(FileStore file);
        void onDataSyncCommand(int result);
        void onDataSyncCommandNotify(String syncer, ConfSyncData syncData);
        void onVideoShowNameChangedNotify(String account, int deviceId, String name);
        void onVideoDeviceNameChangedNotify(String account, int deviceId, String name);
        void onSwitchMainVideoNotify(String account, int prev, int cur);
        /**
         * context is a long of the same type the preview requests take.
         */
        void onStartPreviewVideo(int result, String previewer, int deviceId, long context);
        void onStartPreviewVideoNotify(String previewer, int deviceId);
        void onStopPreviewVideo(int result, String previewer, int deviceId, long context);
        void onStopPreviewVideoNotify(String previewer, int deviceId);
        /**
         * Receives only an account, with no level value.
         */
        void onClearAudioLevel(String account);
        void onGetVideoPreviewers(int result, String shower, int deviceId, String[] previewers);
        void onTempAdminNotify(String account, int prev, int cur, boolean admin);
        void onAuthTempAdmin(int result, String auther);
        void onAccreditTempAdmin(int result, String admin, int prev, int cur, boolean accredit);
        void onApplyTempAdmin(int result, String applicant, int prev, int cur, boolean apply);
        void onSpeakNotify(String account, int prev, int cur, boolean speak);
        void onAccreditSpeakOper(int result, String speaker, int prev, int cur, boolean accredit);
        void onApplySpeakOper(int result, String applicant, int prev, int cur, boolean apply);
        void onKeynoteSpeakerNotify(String account, int prev, int cur, boolean speak);
        void onAccreditKeynoteSpeakerOper(int result, String keynoteSpeaker, int prev, int cur, boolean accredit);
        void onApplyKeynoteSpeakerOper(int result, String applicant, int prev, int cur, boolean apply);
        void onDataOpNotify(String account, int prev, int cur, boolean op);
        void onAccreditDataOper(int result, String dataOperator, int prev, int cur, boolean accredit);
        void onApplyDataOper(int result, String applicant, int prev, int cur, boolean apply);
        void onSyncOpNotify(String account, int prev, int cur, boolean sync);
        void onAccreditDataSync(int result, String syncer, int prev, int cur, boolean accredit);
        void onApplyDataSync(int result, String applicant, int prev, int cur, boolean apply);
        void onAdminOperConfSetting(int result, int cmd, int value);
        void onAdminOperConfSettingNotify(String admin, int cmd, int value);
        void onRestoreConfSettingForSelfOper(int result);
        void onRestoreConfSettingForSelfOperNotify(String operator);
        void onApplyConfLauncher(int result, boolean apply);
        void onApplyConfLauncherNotify(String applicant, boolean apply);
        void onKickoutAttendee(int result, String account, int type);
        void onKickoutAttendeeNotify(String operator, String account, int type);
        /**
         * Desktop-share callbacks report prev and cur as ints, with an account in the notify form
         * and a result in the other.
         */
        void onStartDesktopShare(int result, int prev, int cur);
        void onStartDesktopShareNotify(String account, int prev, int cur);
        void onStopDesktopShare(int result, int prev, int cur);
        void onStopDesktopShareNotify(String account, int prev, int cur);
        void onOpRemoteDesktopShared(int result, String sharer, boolean start);
        void onOpRemoteDesktopSharedNotify(String operator, String sharer, boolean start);
        void onLaunchSignin(int result, boolean launch, long time);
        void onLaunchSigninNotify(String operator, boolean launch, long time);
        void onSignin(int result);
        void onSigninNotify(String name, long time);
        void onGetSigninRecord(int result, String launcher, SigninInfo[] records);
        void onStartRecord(int result, boolean server);
        void onStartRecordNotify(String operator, boolean server);
        void onPauseRecord(int result, boolean server, boolean paused);
        void onPauseRecordNotify(String operator, boolean server, boolean paused);
        void onStopRecord(int result, boolean server);
        void onStopRecordNotify(String operator, boolean server);
        void onRecordServerStatusNotify(int server, boolean valid);
        void onStartPlayback(int result, String url, int oldState, int newState);
        void onPausePlayback(int result, boolean paused, int oldState, int newState);
        void onPausePlaybackNotify(String operator, boolean paused, int oldState, int newState);
        void onStopPlayback(int result, int oldState, int newState);
        void onStartPlaybackNotify(String operator, int oldState, int newState);
        void onStopPlaybackNotify(String operator, int oldState, int newState);
        /**
         * Receives both versions of the attendee, while onAddSelfAttendee and onAttendeeOnline
         * carry a single ConfAttendee.
         */
        void onUpdateAttendee(ConfAttendee prev, ConfAttendee cur);
        void onAddSelfAttendee(ConfAttendee attendee);
        void onRemoveAttendee(String account);
        void onUpdateAttendeeNameNotify(String account, String name);
        void onSetVoiceDeviceStatus(int result, String account, boolean input, boolean blocked, int oldState, int newState);
        void onSetVoiceDeviceStatusNotify(String operator, String account, boolean input, boolean blocked, int oldState, int newState);
        void onAttendeeOnline(ConfAttendee attendee);
        void onAttendeeOffline(String account);
        void onSetConfPassword(int result);
        void onSetConfPasswordNotify(String account);
        void onRelayMsgToOneNotify(String sender, String receiver, byte[] msg);
        void onRelayMsgToAllNotify(String sender, byte[] msg);
        void onRelayTextMsgToOneNotify(String sender, String receiver, ConfTextMessage msg);
        void onRelayTextMsgToAllNotify(String sender, ConfTextMessage msg);
        void onRemoteMonitorRespond(String sender, ConfRemoteMonitor info);
        void onCaptureVideoStateNotify(String account, int deviceId, boolean valid);
        void onEnableVideoNotify(String account, boolean enabled);
        /**
         * The counts come separately from the arrays, so an implementation that indexes the arrays
         * by count relies on native code keeping the two in step.
         */
        void onVideoDeviceChangedNotify(String account, VideoDeviceState[] prev, VideoDeviceState[] cur, int prevCount, int curCount);
        void onEntryGroupNotify(String launcher, int id);
        void onConfAttributeChangedNotify(ConfAttribute prev, ConfAttribute cur);
        void onConfRunStateChangedNotify(ConfRunState prev, ConfRunState cur);
        void onConfSyncStateChangedNotify(ConfSyncState prev, ConfSyncState cur);
        void onGroupNotice(ConfGroup group);
        void onGetGroupState(int result, ConfGroup group);
        void onGetWaitEntryAttendeeList(int result, ConfWaitEntryAttendee[] attendees);
        void onStartMediaPlay(int result, String url, int flag, int oldState, int newState);
        void onStartMediaPlayNotify(String operator, String url, int flag, int oldState, int newState);
        void onPauseMediaPlay(int result, boolean paused, int oldState, int newState);
        void onPauseMediaPlayNotify(String operator, boolean paused, int oldState, int newState);
        void onStopMediaPlay(int result, int oldState, int newState);
        void onStopMediaPlayNotify(String operator, int oldState, int newState);
        void onStopGroup(int result);
        void onStopGroupNotify(String operator);
        void onRelayMsgToWaitEntryAttendeeNotify(String msg);
        void onStartGroup(int result, ConfGroup group);
        void onStartGroupNotify(String operator, ConfGroup group);
        /**
         * Add and modify pass a ConfVote, while the later vote callbacks pass only a long id,
         * matching the shape of the requests.
         */
        void onVoteAdd(int result, ConfVote vote);
        void onVoteAddNotify(String operator, ConfVote vote);
        void onVoteModify(int result, ConfVote vote);
        void onVoteModifyNotify(String operator, ConfVote vote);
        void onVoteGet(int result, long id, ConfVote[] votes);
        void onVoteNotice(ConfVote[] votes);
        void onVoteDelete(int result, long id);
        void onVoteDeleteNotify(String operator, long id);
        void onVotePublish(int result, long id);
        void onVotePublishNotify(String operator, long id);
        void onVoteLanuch(int result, long id, long time);
        void onVoteLanuchNotify(String operator, long id, long time);
        void onVotePutTo(int result, long id, int[] options, long time);
        void onVotePutToNotify(String operator, long id, int[] options, long time);
        void onVoteStop(int result, long id, long time);
        /**
         * Implementations run on the calling native thread, so one that updates Android views has
         * to move that work to the main thread itself.
         */
        void onVoteStopNotify(String operator, long id, long time);
    }
}
