package org.lh2015.meeting.conf.api;

import org.lh2015.meeting.conf.defines.InitOptions;

/**
 * The process-wide conference client. It owns one instance of each part, made when the class is
 * first used. Creating it calls no native code, so handlers can register on the parts before the
 * native library is loaded.
 */
public class ConfClient {
    private static final ConfClient sInstance = new ConfClient();

    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfClient;

    private final ConfBase mConfBase = new ConfBase();
    private final ConfBusiness mConfBusiness = new ConfBusiness();
    private final ConfVideo mConfVideo = new ConfVideo();
    private final ConfVoice mConfVoice = new ConfVoice();
    private final ConfRecord mConfRecord = new ConfRecord();
    private final ConfFileShare mConfFileShare = new ConfFileShare();
    private final ConfMediaPlayer mConfMediaPlayer = new ConfMediaPlayer();
    private final ConfIPStream mConfIPStream = new ConfIPStream();
    private final ConfDataServerMonitor mConfDataServerMonitor = new ConfDataServerMonitor();
    private final ConfScreenShare mConfScreenShare = new ConfScreenShare();
    private final ConfWhiteboard mConfWhiteboard = new ConfWhiteboard();

    private ConfClient() {
        nativeConfClient = 0;
    }

    public static ConfClient getInstance() {
        return sInstance;
    }

    public ConfBase confBase() { return mConfBase; }
    public ConfBusiness confBusiness() { return mConfBusiness; }
    public ConfVideo confVideo() { return mConfVideo; }
    public ConfVoice confVoice() { return mConfVoice; }
    public ConfRecord confRecord() { return mConfRecord; }
    public ConfFileShare confFileShare() { return mConfFileShare; }
    public ConfMediaPlayer confMediaPlayer() { return mConfMediaPlayer; }
    public ConfIPStream confIPStream() { return mConfIPStream; }
    public ConfDataServerMonitor confDataServerMonitor() { return mConfDataServerMonitor; }
    public ConfScreenShare confScreenShare() { return mConfScreenShare; }
    public ConfWhiteboard confWhiteboard() { return mConfWhiteboard; }

    private native boolean nativeInit(InitOptions opt);

    private native void nativeTerminate();

    private native boolean nativeStart();

    private native void nativeStop();

    /**
     * init and initWithOptions(null) use the native default options. ConfBase forwards its init,
     * initWithOptions and terminate here, so none of these may call back into ConfBase's.
     */
    public boolean init() {
        return initWithOptions(null);
    }

    public boolean initWithOptions(InitOptions opt) {
        return nativeInit(opt != null ? opt : ConfBase.defaultOptions());
    }

    public void terminate() {
        nativeTerminate();
    }

    /**
     * start connects the client after init; stop undoes it.
     */
    public boolean start() {
        return nativeStart();
    }

    public void stop() {
        nativeStop();
    }
}
