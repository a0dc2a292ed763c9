package org.lh2015.meeting.cp.defines;

/**
 * The name an organization or an account logs in with. Plain data that crosses the channel as
 * Gson JSON.
 */
public class LoginName {
    private String name;

    public LoginName() {
    }

    public LoginName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
