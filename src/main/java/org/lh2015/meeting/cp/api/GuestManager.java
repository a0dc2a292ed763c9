package org.lh2015.meeting.cp.api;

import org.chromium.base.annotations.CalledByNative;

/**
 * Logs a guest in with an authorization code. login returns an int right away (0 = sent), and the
 * room the code opens arrives through the listener.
 */
public class GuestManager {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeGuestManager;
    private Listener mListener;

    GuestManager() {
        nativeGuestManager = 0;
    }

    private native int nativeLogin(String nickName, String authCode);

    private native void nativeLogout(String token);

    public int login(String nickName, String authCode) {
        return nativeLogin(nickName, authCode);
    }

    public void logout(String token) {
        nativeLogout(token);
    }

    /**
     * Only one listener is kept, and a new one replaces the old. With null, the event is dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onLogin(int result, String authCode, long ownerId, long accountId,
                 long roomId, int onlineRoomId, String roomToken, String serverInfo,
                 String password, String roomName, int verificationCodeType) {
        if (null != mListener) {
            mListener.onLogin(result, authCode, ownerId, accountId, roomId, onlineRoomId, roomToken, serverInfo,
                    password, roomName, verificationCodeType);
        }
    }

    /**
     * verificationCodeType is the ordinal of CPConstants.VerificationCodeType.
     */
    public interface Listener {
        void onLogin(int result, String authCode, long ownerId, long accountId,
                     long roomId, int onlineRoomId, String roomToken, String serverInfo,
                     String password, String roomName, int verificationCodeType);
    }
}
