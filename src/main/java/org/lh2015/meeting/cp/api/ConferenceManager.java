/*
 * Both request methods pass their arguments straight to native code, and native code later answers
 * through the two package-private callbacks. Each callback hands its fields to the listener set at
 * that moment. The code-id callback also turns its int code type into
 * CPConstants.VerificationCodeType on the way.
 */
package org.lh2015.meeting.cp.api;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.cp.defines.CPConstants;

/**
 * Applies to the platform for entry to a conference room, by verification code or by room id.
 * Requests return an int right away (0 = sent); the room's entry data arrives through the
 * listener.
 */
public class ConferenceManager {
    long nativeConferenceManager;
    /**
     * Only one listener is held and setListener replaces it; a callback that runs while it is null
     * drops the result.
     */
    private Listener mListener;

    /**
     * Package-private, so instances are built inside this package, as CPClient does for its single
     * field.
     */
    ConferenceManager() {
        nativeConferenceManager = 0;
    }

    private native int nativeApplyEnterConferenceByCodeID(String codeId);

    private native int nativeApplyEnterConferenceByRoomID(long organizationId, long roomId);

    public int applyEnterConferenceByCodeID(String codeId) {
        return nativeApplyEnterConferenceByCodeID(codeId);
    }

    public int applyEnterConferenceByRoomID(long organizationId, long roomId) {
        return nativeApplyEnterConferenceByRoomID(organizationId, roomId);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onApplyEnterConferenceByCodeID(int result, long organizationId, String codeId, long roomId,
                                        int onlineRoomId, String roomToken, String serverInfo, String password,
                                        String roomName, int codeType) {
        // Native code passes the code type as its int value, the enum's ordinal.
        if (null != mListener) {
            // values()[codeType] maps 1 to kAdmin; a value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException before the listener is reached.
            mListener.onApplyEnterConferenceByCodeID(result, organizationId, codeId, roomId, onlineRoomId, roomToken,
                    serverInfo, password, roomName, CPConstants.VerificationCodeType.values()[codeType]);
        }
    }

    @CalledByNative
    void onApplyEnterConferenceByRoomID(int result, long organizationId, long roomId,
                                        int onlineRoomId, String roomToken, String serverInfo,
                                        String password, String roomName) {
        // Unlike the code-id path, every field passes through unchanged and no code type is
        // involved.
        if (null != mListener) {
            mListener.onApplyEnterConferenceByRoomID(result, organizationId, roomId, onlineRoomId, roomToken,
                    serverInfo, password, roomName);
        }
    }

    /**
     * Both methods carry the room's token, server info and password needed to enter; the code-id
     * one also echoes the code and the role it grants.
     */
    public interface Listener {
        void onApplyEnterConferenceByCodeID(int result, long organizationId, String codeId, long roomId,
                                            int onlineRoomId, String roomToken, String serverInfo, String password,
                                            String roomName, CPConstants.VerificationCodeType codeType);

        void onApplyEnterConferenceByRoomID(int result, long organizationId, long roomId,
                                            int onlineRoomId, String roomToken, String serverInfo,
                                            String password, String roomName);
    }
}
