// Part of the engine stand-in (stubs/engine): the natives of ConfBusiness, the requests to the
// conference server (engine.conf.Conference). Its rules, plainly: outside a conference a request
// returns NOT_IN_CONFERENCE; else OK, and its reply callback brings the verdict (a request without
// one returns it). Changes are reported first (onUpdateAttendee, run/sync/attribute notices), then
// the reply. A *Notify goes to the attendees other than the one who acted, so this client gets one
// when one of the stand-in's attendees acts; changes of one's own devices and name, messages to all
// and vote results reach everyone. Admins (ConfRoleType 2-5) accredit, change the settings, kick
// out, answer the waiting room, launch sign-ins, start groups and playback, and run votes; an admin
// among the others grants an application at once. The stand-in's attendees sign in when a sign-in
// is launched and choose a vote's first option. Role callbacks carry the ops bits (ConfUserOps),
// the temp admin's its role; shares, playback and media play carry the run flags (ConfRunFlags).
package engine.conf;

import static engine.conf.Conference.*;
import static org.lh2015.meeting.conf.defines.ConfConstants.ConfRunFlags.*;
import static org.lh2015.meeting.conf.defines.ConfConstants.ConfUserOps.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import org.lh2015.meeting.conf.api.ConfBusiness;
import org.lh2015.meeting.conf.defines.AccountAndId;
import org.lh2015.meeting.conf.defines.ConfConstants.*;
import org.lh2015.meeting.conf.defines.ConfEntryOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import engine.Engine;
import engine.conf.ShadowConfFileShare.Stored;

@Implements(ConfBusiness.class)
public class ShadowConfBusiness {
    /** The run flags that the setting commands (ConfCommandModes) set; 7 sets the preview permission. */
    private static final int[] SETTINGS = {kConferenceLock, kConferenceFree, kConferenceDisableText,
            kConferenceDisableRecord, kConferenceLockScreen, kConferenceDisableMicrophone, kConferenceMuted, 0,
            kConferenceDisableLive, kConferenceForceSync, kConferenceDisableNickNameModify};

    /** The roles: the ops bits of applying for one and of holding it (the temp admin holds a role). */
    private enum Role {
        TEMP_ADMIN(kOpsApplyAdmin, 0, "TempAdmin", "onTempAdminNotify"),
        SPEAK(kOpsApplySpeak, kOpsSpeak, "SpeakOper", "onSpeakNotify"),
        KEYNOTE(kOpsApplyKeynoteSpeaker, kOpsKeynoteSpeaker, "KeynoteSpeakerOper", "onKeynoteSpeakerNotify"),
        DATA(kOpsApplyOperData, kOpsOperData, "DataOper", "onDataOpNotify"),
        SYNC(kOpsApplySync, kOpsSync, "DataSync", "onSyncOpNotify");

        final int apply;
        final int hold;
        /** The relays' names: onAccredit + relays, onApply + relays, and the *Notify. */
        final String relays;
        final String notify;

        Role(int apply, int hold, String relays, String notify) {
            this.apply = apply;
            this.hold = hold;
            this.relays = relays;
            this.notify = notify;
        }

        int value(Attendee a) {
            return this == TEMP_ADMIN ? a.role : a.ops;
        }

        boolean holds(Attendee a) {
            return this == TEMP_ADMIN ? admin(a) : (a.ops & hold) != 0;
        }

        /** A permanent admin's role is not the temp admin's to give or take. */
        boolean fixed(Attendee a) {
            return this == TEMP_ADMIN && a.role > ConfRoleType.kConfRoleTempAdmin && admin(a);
        }
    }

    @Implementation protected int nativeEntryConference(ConfEntryOptions options) { return enter(options); }
    @Implementation protected int nativeLeaveConference() { return leave(true); }
    @Implementation protected int nativeLeaveConferenceNotWaitForRespond() { return leave(false); }

    /** A request to the server: outside a conference it goes nowhere; work gives what it returns. */
    private static int job(ToIntFunction<Conference> work, Object... request) {
        if (!entered()) {
            return NOT_IN_CONFERENCE;
        }
        sent(request);
        return work.applyAsInt(now());
    }

    /** A request whose reply callback brings the verdict: it returns OK. */
    private static int asked(Consumer<Conference> work, Object... request) {
        return job(c -> {
            work.accept(c);
            return OK;
        }, request);
    }

    /** On an OK verdict does work; then reports reply(verdict, args), a Supplier among them read after the work. */
    private static int answer(int verdict, Runnable work, String reply, Object... args) {
        if (verdict == OK) {
            work.run();
        }
        Object[] all = new Object[args.length + 1];
        all[0] = verdict;
        for (int i = 0; i < args.length; i++) {
            all[i + 1] = args[i] instanceof Supplier ? ((Supplier<?>) args[i]).get() : args[i];
        }
        report(reply, all);
        return verdict;
    }

    private static Supplier<Object> later(Supplier<Object> value) {
        return value;
    }

    // Roles.

    @Implementation protected int nativeAccreditTempAdmin(String account, boolean accredit) { return accredit(Role.TEMP_ADMIN, account, accredit); }
    @Implementation protected int nativeAccreditSpeak(String account, boolean accredit) { return accredit(Role.SPEAK, account, accredit); }
    @Implementation protected int nativeAccreditKeynoteSpeaker(String account, boolean accredit) { return accredit(Role.KEYNOTE, account, accredit); }
    @Implementation protected int nativeAccreditDataOper(String account, boolean accredit) { return accredit(Role.DATA, account, accredit); }
    @Implementation protected int nativeAccreditDataSync(String account, boolean accredit) { return accredit(Role.SYNC, account, accredit); }
    @Implementation protected int nativeApplyTempAdmin(boolean apply) { return apply(Role.TEMP_ADMIN, apply); }
    @Implementation protected int nativeApplySpeak(boolean apply) { return apply(Role.SPEAK, apply); }
    @Implementation protected int nativeApplyKeynoteSpeaker(boolean apply) { return apply(Role.KEYNOTE, apply); }
    @Implementation protected int nativeApplyDataOper(boolean apply) { return apply(Role.DATA, apply); }
    @Implementation protected int nativeApplyDataSync(boolean apply) { return apply(Role.SYNC, apply); }

    private static int accredit(Role r, String account, boolean on) {
        return asked(c -> {
            Attendee a = c.attendees.get(account);
            answer(!admin(c.self) ? NO_PERMISSION : a == null ? NOT_FOUND : r.fixed(a) ? NO_PERMISSION
                    : r.holds(a) == on && (a.ops & r.apply) == 0 ? UNCHANGED : OK, () -> grant(c, r, a, on),
                    "onAccredit" + r.relays, account, a == null ? 0 : r.value(a), later(() -> a == null ? 0 : r.value(a)), on);
        }, account, on);
    }

    private static int apply(Role r, boolean on) {
        return asked(c -> {
            Attendee me = c.self;
            answer(!on && r.fixed(me) ? NO_PERMISSION : (r.holds(me) || (me.ops & r.apply) != 0) == on ? UNCHANGED : OK, () -> {
                if (on) {
                    change(me, a -> a.ops |= r.apply, UPDATE);
                } else {
                    grant(c, r, me, false);
                }
            }, "onApply" + r.relays, me.account, r.value(me), later(() -> r.value(me)), on);
            if ((me.ops & r.apply) != 0 && c.attendees.values().stream().anyMatch(a -> a != me && admin(a))) {
                int applied = r.value(me);
                grant(c, r, me, true);
                report(r.notify, me.account, applied, r.value(me), true);
            }
        }, on);
    }

    /** a gets role r (on) or gives it up, with its application; the run and sync states follow. */
    private static void grant(Conference c, Role r, Attendee a, boolean on) {
        String holder = r == Role.KEYNOTE ? c.runState.keynote_speaker : r == Role.SYNC ? c.syncState.syncer : "";
        if (on && c.attendees.containsKey(holder) && !holder.equals(a.account)) {
            grant(c, r, c.attendees.get(holder), false);
        }
        change(a, x -> {
            x.ops &= ~r.apply;
            if (r == Role.TEMP_ADMIN) {
                x.role = on && !admin(x) ? ConfRoleType.kConfRoleTempAdmin
                        : !on && x.role == ConfRoleType.kConfRoleTempAdmin ? ConfRoleType.kConfRoleNormal : x.role;
            } else {
                x.ops = on ? x.ops | r.hold : x.ops & ~r.hold;
            }
        }, UPDATE);
        if (r == Role.KEYNOTE && (on || a.account.equals(holder))) {
            change(c.runState, s -> {
                s.keynote_speaker = on ? a.account : "";
                s.flags = on ? s.flags | kConferenceKeynoteSpeakerModel : s.flags & ~kConferenceKeynoteSpeakerModel;
            }, RUN);
        }
        if (r == Role.SYNC && (on || a.account.equals(holder))) {
            change(c.syncState, s -> {
                s.sync = on;
                s.syncer = on ? a.account : "";
            }, SYNC);
        }
        if (r == Role.TEMP_ADMIN && on && a == c.self) {
            c.asks();
        }
    }

    @Implementation
    protected int nativeAuthTempAdmin(String password) {
        return asked(c -> answer(admin(c.self) ? UNCHANGED : !c.adminPassword.equals(password) ? WRONG_PASSWORD : OK,
                () -> grant(c, Role.TEMP_ADMIN, c.self, true), "onAuthTempAdmin", c.self.account), password);
    }

    /** The conference's launcher is one seat: taken when free, given back by its holder. */
    @Implementation
    protected int nativeApplyConferenceLauncher(boolean apply) {
        return asked(c -> {
            String holder = c.runState.launcher;
            answer(!holder.isEmpty() && !holder.equals(c.self.account) ? (apply ? BUSY : UNCHANGED) : holder.isEmpty() != apply ? UNCHANGED : OK,
                    () -> change(c.runState, s -> s.launcher = apply ? c.self.account : "", RUN), "onApplyConfLauncher", apply);
        }, apply);
    }

    // Conference settings.

    @Implementation
    protected int nativeAdminOperConfSetting(int cmd, int value) {
        return asked(c -> answer(!admin(c.self) ? NO_PERMISSION : cmd < 0 || cmd >= SETTINGS.length
                || SETTINGS[cmd] == 0 && (value < 0 || value >= PreviewVideoPermission.kPreviewPermissionCount) ? BAD_VALUE : OK,
                () -> change(c.runState, s -> {
                    if (SETTINGS[cmd] == 0) {
                        s.preview_permission = value;
                    } else {
                        s.flags = value != 0 ? s.flags | SETTINGS[cmd] : s.flags & ~SETTINGS[cmd];
                    }
                }, RUN), "onAdminOperConfSetting", cmd, value), cmd, value);
    }

    /** The settings go back to none: attendees operate for themselves again. */
    @Implementation
    protected int nativeRestoreConfSettingForSelfOper() {
        return asked(c -> answer(admin(c.self) ? OK : NO_PERMISSION, () -> change(c.runState, s -> {
            for (int flag : SETTINGS) {
                s.flags &= ~flag;
            }
            s.preview_permission = PreviewVideoPermission.kAllowPreviewAll;
        }, RUN), "onRestoreConfSettingForSelfOper"));
    }

    /** The new password is asked of whoever enters next. */
    @Implementation
    protected int nativeSetConfPassword(String password) {
        return asked(c -> answer(admin(c.self) ? OK : NO_PERMISSION, () -> {
            sPasswords.put(c.attribute.id, password);
            change(c.attribute, a -> a.has_password = !password.isEmpty(), ATTRIBUTE);
        }, "onSetConfPassword"), password);
    }

    @Implementation
    protected int nativeKickOutAttendee(String account, int type) {
        return asked(c -> {
            Attendee a = c.attendees.get(account);
            answer(!admin(c.self) ? NO_PERMISSION : a == null ? NOT_FOUND : a == c.self ? BAD_VALUE : OK, () -> {
                grant(c, Role.KEYNOTE, a, false);
                grant(c, Role.SYNC, a, false);
                share(c, a, false);
                c.attendees.remove(account);
                report("onRemoveAttendee", account);
            }, "onKickoutAttendee", account, type);
        }, account, type);
    }

    // Waiting room: those asking to enter wait for an admin's answer.

    @Implementation
    protected int nativeAnswerAskEntry(String account, boolean allow) {
        return job(c -> {
            Attendee a = c.waiting.get(account);
            if (!admin(c.self) || a == null) {
                return a == null ? NOT_FOUND : NO_PERMISSION;
            }
            c.waiting.remove(account);
            if (allow) {
                c.attendees.put(account, a);
                report("onAttendeeOnline", a);
            }
            return OK;
        }, account, allow);
    }

    @Implementation
    protected int nativeRelayMsgToWaitEntryAttendee(String account, String msg) {
        return job(c -> !admin(c.self) ? NO_PERMISSION : c.waiting.containsKey(account) ? OK : NOT_FOUND, account, msg);
    }

    @Implementation
    protected int nativeGetWaitEntryAttendeeList() {
        return asked(c -> report("onGetWaitEntryAttendeeList", admin(c.self) ? OK : NO_PERMISSION,
                admin(c.self) ? c.waiting.values() : List.of()));
    }

    // Video in the conference: the self attendee's devices.

    private static VideoDevice device(Attendee a, int id) {
        return a.video_devices.stream().filter(d -> d.id == id).findFirst().orElse(null);
    }

    /** Edits the self attendee's device id; if that changed it, everyone hears notify(self, args). */
    private static int device(int id, Consumer<VideoDevice> edit, String notify, Object... args) {
        return job(c -> {
            if (device(c.self, id) == null) {
                return NOT_FOUND;
            }
            if (!change(c.self, a -> edit.accept(device(a, id)), UPDATE)) {
                return UNCHANGED;
            }
            Object[] all = new Object[args.length + 1];
            all[0] = c.self.account;
            System.arraycopy(args, 0, all, 1, args.length);
            report(notify, all);
            return OK;
        }, args);
    }

    @Implementation
    protected int nativeUpdateVideoShowName(int deviceId, String name) {
        return device(deviceId, d -> d.show_name = name, "onVideoShowNameChangedNotify", deviceId, name);
    }

    @Implementation
    protected int nativeChangeVideoDeviceName(int deviceId, String name) {
        return device(deviceId, d -> d.name = name, "onVideoDeviceNameChangedNotify", deviceId, name);
    }

    @Implementation
    protected int nativeCaptureVideoState(int deviceId, boolean enable) {
        return device(deviceId, d -> d.disabled = !enable, "onCaptureVideoStateNotify", deviceId, enable);
    }

    @Implementation
    protected int nativeSwitchMainVideo(int deviceId) {
        Attendee self = now().self;
        return device(deviceId, d -> self.master_video_device = d.id, "onSwitchMainVideoNotify", self.master_video_device, deviceId);
    }

    @Implementation
    protected int nativeEnableVideo(boolean enable) {
        return job(c -> {
            if (!change(c.self, a -> a.video_forbidden = !enable, UPDATE)) {
                return UNCHANGED;
            }
            report("onEnableVideoNotify", c.self.account, enable);
            return OK;
        }, enable);
    }

    @Implementation protected int nativeStartPreviewVideo(String shower, int deviceId, long context) { return preview(shower, deviceId, context, true); }
    @Implementation protected int nativeStopPreviewVideo(String shower, int deviceId, long context) { return preview(shower, deviceId, context, false); }

    private static int preview(String shower, int deviceId, long context, boolean start) {
        return asked(c -> {
            Attendee a = c.attendees.get(shower);
            Set<String> previewers = c.previewers.computeIfAbsent(shower + "/" + deviceId, k -> new HashSet<>());
            answer(a == null || device(a, deviceId) == null ? NOT_FOUND : previewers.contains(c.self.account) == start ? UNCHANGED : OK, () -> {
                if (start) {
                    previewers.add(c.self.account);
                } else {
                    previewers.remove(c.self.account);
                }
            }, start ? "onStartPreviewVideo" : "onStopPreviewVideo", shower, deviceId, context);
        }, shower, deviceId, context);
    }

    @Implementation
    protected int nativeGetVideoPreviewers(String shower, int deviceId) {
        return asked(c -> {
            Attendee a = c.attendees.get(shower);
            report("onGetVideoPreviewers", a == null || device(a, deviceId) == null ? NOT_FOUND : OK, shower, deviceId,
                    new ArrayList<>(c.previewers.getOrDefault(shower + "/" + deviceId, Set.of())));
        }, shower, deviceId);
    }

    /** One's own microphone or speaker; an admin sets anyone's. A muted microphone's level is cleared. */
    @Implementation
    protected int nativeSetVoiceDeviceStatus(String account, boolean input, boolean disabled) {
        return asked(c -> {
            Attendee a = c.attendees.get(account);
            int bit = input ? kOpsVoiceInputDisable : kOpsVoiceOutputDisable;
            answer(a == null ? NOT_FOUND : a != c.self && !admin(c.self) ? NO_PERMISSION : ((a.ops & bit) != 0) == disabled ? UNCHANGED : OK, () -> {
                change(a, x -> x.ops ^= bit, UPDATE);
                if (input && disabled) {
                    report("onClearAudioLevel", account);
                }
            }, "onSetVoiceDeviceStatus", account, input, disabled, a == null ? 0 : a.ops, later(() -> a == null ? 0 : a.ops));
        }, account, input, disabled);
    }

    // Desktop share: one sharer at a time.

    /** a starts or stops sharing its desktop; gives the verdict. */
    private static int share(Conference c, Attendee a, boolean start) {
        String sharer = c.runState.screen_sharer;
        if (start && !sharer.isEmpty() && !sharer.equals(a.account)) {
            return BUSY;
        }
        if (sharer.equals(a.account) == start) {
            return UNCHANGED;
        }
        change(a, x -> x.ops ^= kOpsSharedDesktop, UPDATE);
        change(c.runState, s -> {
            s.screen_sharer = start ? a.account : "";
            s.flags ^= kConferenceScreenShared;
        }, RUN);
        return OK;
    }

    @Implementation protected int nativeStartDesktopShare() { return desktopShare(true); }
    @Implementation protected int nativeStopDesktopShare() { return desktopShare(false); }

    private static int desktopShare(boolean start) {
        return asked(c -> {
            int prev = c.runState.flags;
            report(start ? "onStartDesktopShare" : "onStopDesktopShare", share(c, c.self, start), prev, c.runState.flags);
        });
    }

    /** An admin has another attendee start or stop sharing; that attendee does as asked. */
    @Implementation
    protected int nativeOpRemoteDesktopShared(String sharer, boolean start) {
        return asked(c -> {
            Attendee a = c.attendees.get(sharer);
            int prev = c.runState.flags;
            int result = !admin(c.self) ? NO_PERMISSION : a == null ? NOT_FOUND : a == c.self ? BAD_VALUE : share(c, a, start);
            report("onOpRemoteDesktopShared", result, sharer, start);
            if (result == OK) {
                report(start ? "onStartDesktopShareNotify" : "onStopDesktopShareNotify", sharer, prev, c.runState.flags);
            }
        }, sharer, start);
    }

    // Sign-in.

    private static void signin(Conference c, Attendee a) {
        Signin s = new Signin();
        s.account = a.account;
        s.name = a.name;
        s.time = System.currentTimeMillis();
        c.signins.add(s);
    }

    @Implementation
    protected int nativeLaunchSignin(boolean launch) {
        return asked(c -> {
            int result = answer(!admin(c.self) ? NO_PERMISSION : c.signinLaunched == launch ? UNCHANGED : OK, () -> {
                c.signinLaunched = launch;
                c.signinTime = System.currentTimeMillis();
                if (launch) {
                    c.signinLauncher = c.self.account;
                    c.signins.clear();
                }
            }, "onLaunchSignin", launch, later(() -> c.signinTime));
            for (Attendee a : result == OK && launch ? c.attendees.values() : List.<Attendee>of()) {
                if (a != c.self) {
                    signin(c, a);
                    report("onSigninNotify", a.account, c.signins.get(c.signins.size() - 1).time);
                }
            }
        }, launch);
    }

    @Implementation
    protected int nativeSignin() {
        return asked(c -> answer(!c.signinLaunched ? BAD_STATE : c.signins.stream().anyMatch(s -> s.account.equals(c.self.account))
                ? UNCHANGED : OK, () -> signin(c, c.self), "onSignin"));
    }

    @Implementation
    protected int nativeGetSigninRecord() {
        return asked(c -> report("onGetSigninRecord", OK, c.signinLauncher, c.signins));
    }

    // Recording: the self attendee's, on the server or its own, one at a time. A server recording,
    // once stopped, can be played back.

    private static boolean recording(Conference c, boolean server) {
        return (c.self.ops & kOpsRecord) != 0 && ((c.runState.flags & kConferenceServerRecord) != 0) == server;
    }

    @Implementation
    protected int nativeStartRecord(boolean server, String name) {
        return asked(c -> answer(!admin(c.self) && (c.runState.flags & kConferenceDisableRecord) != 0 ? NO_PERMISSION
                : (c.self.ops & kOpsRecord) != 0 ? UNCHANGED : server && name.isEmpty() ? BAD_VALUE : OK, () -> {
                    change(c.self, a -> a.ops |= kOpsRecord, UPDATE);
                    if (server) {
                        c.recording = name;
                        change(c.runState, s -> s.flags |= kConferenceServerRecord, RUN);
                        report("onRecordServerStatusNotify", ServerRecordStatus.kSrvRecStart, true);
                    }
                }, "onStartRecord", server), server, name);
    }

    @Implementation
    protected int nativePauseRecord(boolean server, boolean paused) {
        return asked(c -> answer(!recording(c, server) ? BAD_STATE : ((c.self.ops & kOpsRecordPause) != 0) == paused ? UNCHANGED : OK, () -> {
            change(c.self, a -> a.ops ^= kOpsRecordPause, UPDATE);
            if (server) {
                report("onRecordServerStatusNotify", paused ? ServerRecordStatus.kSrvRecPaused : ServerRecordStatus.kSrvRecStart, true);
            }
        }, "onPauseRecord", server, paused), server, paused);
    }

    @Implementation
    protected int nativeStopRecord(boolean server) {
        return asked(c -> answer(recording(c, server) ? OK : BAD_STATE, () -> {
            change(c.self, a -> a.ops &= ~(kOpsRecord | kOpsRecordPause), UPDATE);
            if (server) {
                sRecords.add(c.recording);
                change(c.runState, s -> s.flags &= ~kConferenceServerRecord, RUN);
                report("onRecordServerStatusNotify", ServerRecordStatus.kSrvRecStop, true);
            }
        }, "onStopRecord", server), server);
    }

    // Playback and media play: one of each in the conference.

    /** The self attendee's ops and the conference's run flags both gain (on) or lose the bits. */
    private static void run(Conference c, int ops, int flags, boolean on) {
        change(c.self, a -> a.ops = on ? a.ops | ops : a.ops & ~ops, UPDATE);
        change(c.runState, s -> s.flags = on ? s.flags | flags : s.flags & ~flags, RUN);
    }

    private static Supplier<Object> flags(Conference c) {
        return () -> c.runState.flags;
    }

    @Implementation
    protected int nativeStartPlayback(String recordId) {
        return asked(c -> answer(!admin(c.self) ? NO_PERMISSION : (c.runState.flags & kConferencePlayback) != 0 ? BUSY
                : sRecords.contains(recordId) ? OK : NOT_FOUND, () -> run(c, kOpsPlayback, kConferencePlayback, true),
                "onStartPlayback", recordId, c.runState.flags, flags(c)), recordId);
    }

    @Implementation
    protected int nativeStopPlayback() {
        return asked(c -> answer((c.self.ops & kOpsPlayback) == 0 ? BAD_STATE : OK,
                () -> run(c, kOpsPlayback | kOpsPlaybackPause, kConferencePlayback | kConferencePlaybackPause, false),
                "onStopPlayback", c.runState.flags, flags(c)));
    }

    @Implementation
    protected int nativeStartMediaPlay(String name, int flag) {
        return asked(c -> answer((c.runState.flags & kConferenceMediaPlay) != 0 ? BUSY : name.isEmpty() ? BAD_VALUE : OK,
                () -> run(c, kOpsMediaPlay, kConferenceMediaPlay, true), "onStartMediaPlay", name, flag, c.runState.flags, flags(c)), name, flag);
    }

    @Implementation
    protected int nativePauseMediaPlay(boolean paused) {
        return asked(c -> answer((c.self.ops & kOpsMediaPlay) == 0 ? BAD_STATE : ((c.runState.flags & kConferenceMediaPause) != 0) == paused
                ? UNCHANGED : OK, () -> run(c, kOpsMediaPlayPause, kConferenceMediaPause, paused),
                "onPauseMediaPlay", paused, c.runState.flags, flags(c)), paused);
    }

    @Implementation
    protected int nativeStopMediaPlay() {
        return asked(c -> answer((c.self.ops & kOpsMediaPlay) == 0 ? BAD_STATE : OK,
                () -> run(c, kOpsMediaPlay | kOpsMediaPlayPause, kConferenceMediaPlay | kConferenceMediaPause, false),
                "onStopMediaPlay", c.runState.flags, flags(c)));
    }

    // Groups: an admin starts them with their teams; attendees then move between teams.

    @Implementation
    protected int nativeStartGroup(long group) {
        Group g = copy(Engine.<Group>state(group));
        return asked(c -> answer(!admin(c.self) ? NO_PERMISSION : c.group.started ? UNCHANGED : g.teams.isEmpty() ? BAD_VALUE
                : g.teams.stream().allMatch(t -> c.attendees.keySet().containsAll(t.accounts)) ? OK : NOT_FOUND, () -> {
                    g.launcher = c.self.account;
                    g.started = true;
                    c.group = g;
                }, "onStartGroup", g), g);
    }

    @Implementation
    protected int nativeStopGroup() {
        return asked(c -> answer(!admin(c.self) ? NO_PERMISSION : c.group.started ? OK : BAD_STATE, () -> c.group.started = false, "onStopGroup"));
    }

    @Implementation
    protected int nativeGetGroupState() {
        return asked(c -> report("onGetGroupState", OK, c.group));
    }

    /** Moves each account into its team; only an admin moves others. Everyone hears the groups. */
    @Implementation
    protected int nativeEntryGroup(AccountAndId[] accounts) {
        return job(c -> {
            if (!c.group.started) {
                return BAD_STATE;
            }
            for (AccountAndId a : accounts) {
                if (!c.attendees.containsKey(a.account) || c.group.teams.stream().noneMatch(t -> t.id == a.id)) {
                    return NOT_FOUND;
                }
                if (!admin(c.self) && !a.account.equals(c.self.account)) {
                    return NO_PERMISSION;
                }
            }
            for (AccountAndId a : accounts) {
                for (Team t : c.group.teams) {
                    t.accounts.remove(a.account);
                    if (t.id == a.id) {
                        t.accounts.add(a.account);
                    }
                }
            }
            report("onGroupNotice", c.group);
            return OK;
        }, (Object) accounts);
    }

    // Votes: an admin adds, opens, stops and publishes them; attendees put to them.

    /** The verdict on an admin's request about vote id, which must be in state. */
    private static int vote(Conference c, long id, int state) {
        Vote v = c.votes.get(id);
        return v == null ? NOT_FOUND : !admin(c.self) ? NO_PERMISSION : v.state != state ? BAD_STATE : OK;
    }

    @Implementation
    protected int nativeAddVote(long vote) {
        Vote v = copy(Engine.<Vote>state(vote));
        return asked(c -> answer(!admin(c.self) ? NO_PERMISSION : v.options.isEmpty() ? BAD_VALUE : OK, () -> {
            v.id = Engine.newId();
            v.state = VoteState.kVoteStateNotStarted;
            v.counts = new int[v.options.size()];
            v.voters.clear();
            c.votes.put(v.id, v);
        }, "onVoteAdd", v), v);
    }

    /** Only a vote not yet opened changes. */
    @Implementation
    protected int nativeModifyVote(long vote) {
        Vote m = copy(Engine.<Vote>state(vote));
        return asked(c -> {
            int verdict = vote(c, m.id, VoteState.kVoteStateNotStarted);
            answer(verdict == OK && m.options.isEmpty() ? BAD_VALUE : verdict, () -> {
                m.state = VoteState.kVoteStateNotStarted;
                m.counts = new int[m.options.size()];
                m.voters.clear();
                c.votes.put(m.id, m);
            }, "onVoteModify", m);
        }, m);
    }

    @Implementation
    protected int nativeGetVote(long id) {
        return asked(c -> {
            Vote v = c.votes.get(id);
            report("onVoteGet", v == null ? NOT_FOUND : OK, id, v == null ? List.of() : List.of(v));
        }, id);
    }

    @Implementation
    protected int nativeDeleteVote(long id) {
        return asked(c -> answer(c.votes.containsKey(id) ? vote(c, id, c.votes.get(id).state) : NOT_FOUND,
                () -> c.votes.remove(id), "onVoteDelete", id), id);
    }

    /**
     * The vote opens until stopped or, with a duration, until that has passed on the main looper's
     * clock, when it stops as stopVote stops it; the stand-in's attendees choose option 0.
     */
    @Implementation
    protected int nativeLanuchVote(long id) {
        return asked(c -> {
            Vote v = c.votes.get(id);
            if (answer(vote(c, id, VoteState.kVoteStateNotStarted), () -> {
                v.state = VoteState.kVoteStateVoting;
                v.expires = v.duration > 0 ? System.currentTimeMillis() + v.duration * 1000L : 0;
            }, "onVoteLanuch", id, later(() -> v == null ? 0L : v.expires)) == OK) {
                for (Attendee a : c.attendees.values()) {
                    if (a != c.self) {
                        v.counts[0]++;
                        v.voters.add(a.account);
                        report("onVotePutToNotify", a.account, id, new int[]{0}, v.expires);
                    }
                }
                if (v.duration > 0) {
                    Later.run(v.duration * 1000L, () -> {
                        if (now() == c && c.votes.get(id) == v && v.state == VoteState.kVoteStateVoting) {
                            stop(c, id, OK);
                        }
                    });
                }
            }
        }, id);
    }

    /** One choice for a single-option vote; distinct valid choices for a multiple one. */
    @Implementation
    protected int nativePutToVote(long id, int[] options) {
        return asked(c -> {
            Vote v = c.votes.get(id);
            boolean valid = v != null && options.length > 0 && Arrays.stream(options).distinct().count() == options.length
                    && Arrays.stream(options).allMatch(o -> o >= 0 && o < v.counts.length)
                    && (options.length == 1 || v.type == VoteOptionType.kVoteOptionMultiple);
            answer(v == null ? NOT_FOUND : v.state != VoteState.kVoteStateVoting ? BAD_STATE
                    : v.voters.contains(c.self.account) ? UNCHANGED : valid ? OK : BAD_VALUE, () -> {
                        v.voters.add(c.self.account);
                        for (int o : options) {
                            v.counts[o]++;
                        }
                    }, "onVotePutTo", id, options, v == null ? 0L : v.expires);
        }, id, options);
    }

    @Implementation
    protected int nativeStopVote(long id) {
        return asked(c -> stop(c, id, vote(c, id, VoteState.kVoteStateVoting)), id);
    }

    /** On an OK verdict vote id ends; the reply tells when. */
    private static void stop(Conference c, long id, int verdict) {
        answer(verdict, () -> c.votes.get(id).state = VoteState.kVoteStateEnd, "onVoteStop", id, System.currentTimeMillis());
    }

    /** Publishing a stopped vote sends everyone its results. */
    @Implementation
    protected int nativePublishVote(long id) {
        return asked(c -> {
            if (answer(vote(c, id, VoteState.kVoteStateEnd), () -> c.votes.get(id).state = VoteState.kVoteStatePublishResult,
                    "onVotePublish", id) == OK) {
                report("onVoteNotice", List.of(c.votes.get(id)));
            }
        }, id);
    }

    // Messages and data: a message reaches its receiver; one to all reaches the sender too.

    @Implementation protected int nativeRelayMsgToOne(String account, byte[] msg) { return relay(account, false, "onRelayMsgToOneNotify", msg); }
    @Implementation protected int nativeRelayMsgToAll(byte[] msg) { return relay(null, false, "onRelayMsgToAllNotify", msg); }
    @Implementation protected int nativeRelayTextMsgToOne(String account, long msg) { return relay(account, true, "onRelayTextMsgToOneNotify", Engine.state(msg)); }
    @Implementation protected int nativeRelayTextMsgToAll(long msg) { return relay(null, true, "onRelayTextMsgToAllNotify", Engine.state(msg)); }

    /** Texts are refused to non-admins while the conference disables them. */
    private static int relay(String receiver, boolean text, String notify, Object msg) {
        return job(c -> {
            if (text && !admin(c.self) && (c.runState.flags & kConferenceDisableText) != 0) {
                return NO_PERMISSION;
            }
            if (receiver != null && !c.attendees.containsKey(receiver)) {
                return NOT_FOUND;
            }
            if (receiver == null) {
                report(notify, c.self.account, msg);
            } else if (receiver.equals(c.self.account)) {
                report(notify, c.self.account, receiver, msg);
            }
            return OK;
        }, receiver, msg);
    }

    /** Only the syncer (kOpsSync) sends sync data; it becomes the sync state's. */
    @Implementation
    protected int nativeDataSyncCommand(long syncData) {
        SyncData data = Engine.state(syncData);
        return asked(c -> answer((c.self.ops & kOpsSync) == 0 ? NO_PERMISSION : OK,
                () -> change(c.syncState, s -> s.custom_data = data.custom_data, SYNC), "onDataSyncCommand"), data);
    }

    /** The attendee answers with its monitor data: this terminal's for the self attendee. */
    @Implementation
    protected int nativeRequestRemoteMonitor(String account) {
        return job(c -> {
            Attendee a = c.attendees.get(account);
            if (a == null) {
                return NOT_FOUND;
            }
            ShadowConfBase.Monitor m = a == c.self ? ShadowConfBase.monitorData() : new ShadowConfBase.Monitor();
            m.account = a.account;
            m.name = a.name;
            report("onRemoteMonitorRespond", account, m);
            return OK;
        }, account);
    }

    @Implementation
    protected int nativeUpdateAttendeeName(String name) {
        return job(c -> {
            if (name.isEmpty() || !admin(c.self) && (c.runState.flags & kConferenceDisableNickNameModify) != 0) {
                return name.isEmpty() ? BAD_VALUE : NO_PERMISSION;
            }
            if (!change(c.self, a -> a.name = name, UPDATE)) {
                return UNCHANGED;
            }
            report("onUpdateAttendeeNameNotify", c.self.account, name);
            return OK;
        }, name);
    }

    // The conference's file store: the owner (or an admin) manages a file; downloaders may be limited.

    private static int own(Conference c, FileTask t) {
        return t == null ? NOT_FOUND : t.owner.equals(c.self.account) || admin(c.self) ? OK : NO_PERMISSION;
    }

    @Implementation
    protected int nativeAddUploadFileTask(long store, String[] downloaders) {
        Stored file = Engine.state(store);
        return asked(c -> answer(c.files.containsKey(file.id) ? UNCHANGED : OK, () -> {
            FileTask t = new FileTask();
            t.store = copy(file);
            t.owner = c.self.account;
            t.downloaders = Arrays.asList(downloaders);
            c.files.put(file.id, t);
        }, "onAddUploadFileTask", file, downloaders), file, downloaders);
    }

    @Implementation
    protected int nativeDeleteUploadFileTask(long store) {
        Stored file = Engine.state(store);
        return asked(c -> {
            FileTask t = c.files.get(file.id);
            answer(own(c, t), () -> c.files.remove(file.id), "onDeleteUploadFileTask", t == null ? file : t.store);
        }, file);
    }

    /** The file's state (StoreFileUploadState) becomes the one given. */
    @Implementation
    protected int nativeModifyUploadFileTaskState(long store) {
        Stored file = Engine.state(store);
        return asked(c -> {
            FileTask t = c.files.get(file.id);
            answer(own(c, t), () -> t.store.state = file.state, "onModifyUploadFileTaskState", later(() -> t == null ? file : t.store));
        }, file);
    }

    /** The files the self attendee may download. */
    @Implementation
    protected int nativeGetUploadFileTaskList() {
        return asked(c -> report("onGetUploadFileTaskList", OK,
                c.files.values().stream().filter(t -> t.may(c.self.account)).map(t -> t.store).toList()));
    }

    @Implementation
    protected int nativeRestrictFileDownloadAttendeeList(long store, String[] downloaders) {
        Stored file = Engine.state(store);
        return job(c -> {
            FileTask t = c.files.get(file.id);
            if (own(c, t) == OK) {
                t.downloaders = Arrays.asList(downloaders);
            }
            return own(c, t);
        }, file, downloaders);
    }

    /**
     * Who may download the file, each with how far they got (StoreFileUploadState), as PB bytes;
     * self: the self attendee's row only. Null for a file not in the store.
     */
    @Implementation
    protected byte[] nativeGetFileDownloadStateTable(long store, boolean self) {
        Conference c = now();
        FileTask t = c.files.get(Engine.<Stored>state(store).id);
        if (t == null) {
            return null;
        }
        Map<String, Integer> table = new LinkedHashMap<>();
        for (String account : c.attendees.keySet()) {
            if (t.may(account) && (!self || account.equals(c.self.account))) {
                table.put(account, t.downloads.getOrDefault(account, StoreFileUploadState.kStoreFileInitUploadState));
            }
        }
        return Engine.pb(table);
    }

    @Implementation
    protected int nativeDownloadFile(long store, String localPath, String linkPath) {
        Stored file = Engine.state(store);
        return asked(c -> {
            FileTask t = c.files.get(file.id);
            answer(t == null ? NOT_FOUND : t.may(c.self.account) ? OK : NO_PERMISSION,
                    () -> t.downloads.put(c.self.account, StoreFileUploadState.kStoreFileStartingUploadState),
                    "onDownloadFile", t == null ? file : t.store, localPath, linkPath);
        }, file, localPath, linkPath);
    }

    @Implementation
    protected int nativeDownloadFileCompleted(long store) {
        Stored file = Engine.state(store);
        return job(c -> {
            FileTask t = c.files.get(file.id);
            return t == null ? NOT_FOUND : t.downloads.replace(c.self.account, StoreFileUploadState.kStoreFileStartingUploadState,
                    StoreFileUploadState.kStoreFileCompleteUploadState) ? OK : BAD_STATE;
        }, file);
    }

    @Resetter
    public static void reset() {
        Conference.reset();
    }
}
