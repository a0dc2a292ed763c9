package org.lh2015.meeting.cp.defines;

/**
 * One friend organization: its id and login name. Plain data that goes to Dart as Gson JSON.
 */
public class FriendOrgName {
    private long organizationId;
    private String name;

    public FriendOrgName(long organizationId, String name) {
        this.organizationId = organizationId;
        this.name = name;
    }
}
