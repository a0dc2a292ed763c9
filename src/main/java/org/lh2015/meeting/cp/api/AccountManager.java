/*
 * Each public request hands its arguments unchanged to a private native method and returns that
 * method's int. Each @CalledByNative method passes a native event to the stored listener, or drops
 * the event when no listener is set. The listener field is the only Java state the two directions
 * share, and nothing here queues, copies or reorders events.
 */
package org.lh2015.meeting.cp.api;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.cp.defines.FriendOrgName;
import org.lh2015.meeting.cp.defines.LoginName;

/**
 * Logs an account in and out and manages friend organizations. Requests return an int right away
 * (0 = sent), and the outcome arrives later through the listener.
 */
public class AccountManager {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeAccountManager;
    /**
     * Each callback reads this field again at the moment it fires, so a reply goes to whichever
     * listener is set at that time, not to the one that was set when the request was made.
     */
    private Listener mListener;

    /**
     * Package-private and makes no native call; CPClient creates the single instance that it hands
     * out.
     */
    AccountManager() {
        nativeAccountManager = 0;
    }

    private native int nativeLogin(LoginName ownerName, LoginName accountName, String password);

    private native void nativeLogout();

    private native int nativeRemoveFriendOrganization(long organizationId);

    private native int nativeGetFriendOrganizationInfo(LoginName friendOrgName);

    /**
     * The page arguments reach native code without any range check here. The matching
     * onGetFriendOrganizationList carries its own indexOfPage, countOfPage and totalCount
     * alongside the names.
     */
    private native int nativeGetFriendOrganizationList(int indexOfPage, int countOfPage);

    public int login(LoginName ownerName, LoginName accountName, String password) {
        return nativeLogin(ownerName, accountName, password);
    }

    /**
     * Unlike the other requests, logout returns nothing, so the caller gets no send code for it.
     */
    public void logout() {
        nativeLogout();
    }

    /**
     * Names the organization by id, while getFriendOrganizationInfo names one by LoginName.
     */
    public int removeFriendOrganization(long organizationId) {
        return nativeRemoveFriendOrganization(organizationId);
    }

    public int getFriendOrganizationInfo(LoginName friendOrgName) {
        return nativeGetFriendOrganizationInfo(friendOrgName);
    }

    public int getFriendOrganizationList(int indexOfPage, int countOfPage) {
        return nativeGetFriendOrganizationList(indexOfPage, countOfPage);
    }

    /**
     * Only one listener is kept, and a new one replaces the old. With null, every event below is
     * dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onConnect(long ownerId, LoginName ownerName) {
        // Runs on the calling native thread, with no reposting.
        if (null != mListener) {
            mListener.onConnect(ownerId, ownerName);
        }
    }

    /**
     * reason is passed on as a raw int; this class does not map it to an enum.
     */
    @CalledByNative
    void onDisconnect(long ownerId, LoginName ownerName, int reason) {
        if (null != mListener) {
            mListener.onDisconnect(ownerId, ownerName, reason);
        }
    }

    @CalledByNative
    void onLogin(int result) {
        if (null != mListener) {
            mListener.onLogin(result);
        }
    }

    /**
     * No request method in this class starts this event; it only carries a result code.
     */
    @CalledByNative
    void onGetOwnerOrganizationInfo(int result) {
        if (null != mListener) {
            mListener.onGetOwnerOrganizationInfo(result);
        }
    }

    @CalledByNative
    void onAddFriendOrganization(FriendOrgName orgName) {
        if (null != mListener) {
            mListener.onAddFriendOrganization(orgName);
        }
    }

    @CalledByNative
    void onLostFriendOrganization(LoginName friendOrgName) {
        if (null != mListener) {
            mListener.onLostFriendOrganization(friendOrgName);
        }
    }

    @CalledByNative
    void onGetFriendOrganizationInfo(int result, long friendOrgID, LoginName friendOrgName) {
        if (null != mListener) {
            mListener.onGetFriendOrganizationInfo(result, friendOrgID, friendOrgName);
        }
    }

    /**
     * The orgNames array reference is passed straight through, with no copy and no null check.
     */
    @CalledByNative
    void onGetFriendOrganizationList(int result, int indexOfPage, int countOfPage, int totalCount, FriendOrgName[] orgNames) {
        if (null != mListener) {
            mListener.onGetFriendOrganizationList(result, indexOfPage, countOfPage, totalCount, orgNames);
        }
    }

    /**
     * Every method is abstract, so an implementation must supply all eight, even for events it
     * ignores.
     */
    public interface Listener {
        void onConnect(long ownerId, LoginName ownerName);

        void onDisconnect(long ownerId, LoginName ownerName, int reason);

        void onLogin(int result);

        void onGetOwnerOrganizationInfo(int result);

        void onAddFriendOrganization(FriendOrgName orgName);

        void onLostFriendOrganization(LoginName friendOrgName);

        void onGetFriendOrganizationInfo(int result, long friendOrgID, LoginName friendOrgName);

        void onGetFriendOrganizationList(int result, int indexOfPage, int countOfPage, int totalCount, FriendOrgName[] orgNames);
    }
}
