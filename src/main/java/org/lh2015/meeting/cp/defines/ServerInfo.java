package org.lh2015.meeting.cp.defines;

/**
 * One conference access server. address is what the conference entry takes as its server
 * address. Plain data that goes to Dart as Gson JSON.
 */
public class ServerInfo {
    private String name;
    private String address;

    public ServerInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
