package org.lh2015.meeting.cp.api;

import org.lh2015.meeting.cp.defines.AccountInfo;
import org.lh2015.meeting.cp.defines.DepartmentAdmin;
import org.lh2015.meeting.cp.defines.Node;
import org.lh2015.meeting.cp.defines.OrganizationNodeVisitor;

/**
 * Client of the platform center, one per process. It owns the four managers, and its getters read
 * what native code has cached from the server. Building it and its managers calls no native code,
 * so getInstance is safe before the library is loaded.
 */
public class CPClient {
    private static final CPClient sInstance = new CPClient();

    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeCPClient;
    private final AccountManager mAccountManager = new AccountManager();
    private final ConferenceManager mConferenceManager = new ConferenceManager();
    private final GuestManager mGuestManager = new GuestManager();
    private final OrganizationManager mOrganizationManager = new OrganizationManager();

    private CPClient() {
        nativeCPClient = 0;
    }

    public static CPClient getInstance() {
        return sInstance;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public ConferenceManager getConferenceManager() {
        return mConferenceManager;
    }

    public GuestManager getGuestManager() {
        return mGuestManager;
    }

    public OrganizationManager getOrganizationManager() {
        return mOrganizationManager;
    }

    private native void nativeSetPlatformCenterServerAddress(String url);

    private native boolean nativeStart(String guid, int productType);

    private native void nativeStop();

    private native long nativeGetOwnerOrganizationID();

    private native long nativeGetOwnerAccountID();

    private native AccountInfo nativeGetOwnerAccountInfo();

    private native Node nativeGetNode(long organizationId);

    private native DepartmentAdmin[] nativeGetDepartmentAdminList(long organizationId, long departmentId);

    private native DepartmentAdmin[] nativeGetAccountDepAdminList(long organizationId, long accountId);

    private native OrganizationNodeVisitor[] nativeGetOrganizationNodeVisitorList(long organizationId);

    public void setPlatformCenterServerAddress(String url) {
        nativeSetPlatformCenterServerAddress(url);
    }

    /**
     * productType takes a ConfConstants.ConfPlatformType value.
     */
    public boolean start(String guid, int productType) {
        return nativeStart(guid, productType);
    }

    public void stop() {
        nativeStop();
    }

    public long getOwnerOrganizationID() {
        return nativeGetOwnerOrganizationID();
    }

    public long getOwnerAccountID() {
        return nativeGetOwnerAccountID();
    }

    /**
     * Null until an account has logged in.
     */
    public AccountInfo getOwnerAccountInfo() {
        return nativeGetOwnerAccountInfo();
    }

    /**
     * The root of the organization's tree, for the owner organization or a loaded friend
     * organization, or null when it is not cached. Each call returns a fresh copy.
     */
    public Node getNode(long organizationId) {
        return nativeGetNode(organizationId);
    }

    public DepartmentAdmin[] getDepartmentAdminList(long organizationId, long departmentId) {
        return nativeGetDepartmentAdminList(organizationId, departmentId);
    }

    public DepartmentAdmin[] getAccountDepAdminList(long organizationId, long accountId) {
        return nativeGetAccountDepAdminList(organizationId, accountId);
    }

    public OrganizationNodeVisitor[] getOrganizationNodeVisitorList(long organizationId) {
        return nativeGetOrganizationNodeVisitorList(organizationId);
    }
}
