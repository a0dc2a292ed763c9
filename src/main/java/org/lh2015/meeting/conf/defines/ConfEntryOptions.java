/*
 * Holds the settings a caller fills in before joining a conference: server address, organisation
 * and conference ids, token and password, identity fields and a few integer codes. It is a plain
 * mutable bean with one getter and one setter per field and no validation, so any check on these
 * values happens wherever they are consumed. Fields start with non-null defaults, and the setters
 * can overwrite them with anything, including null.
 */
package org.lh2015.meeting.conf.defines;

public final
class ConfEntryOptions {
    private String server_address = "";
    /**
     * Both ids start at -1. The organisation id is a long while the conference id is an int, and
     * neither setter rejects -1 or other negative values.
     */
    private long   id_org = -1;
    private int    id_conf = -1;
    private String conf_token = "";
    private String conf_psw = "";
    /**
     * Defaults to true, describing conf_psw as given in clear text; it is stored separately, so
     * changing the password does not reset it.
     */
    private boolean conf_psw_clear_text = true;
    private boolean forbidden_video = false;
    private boolean use_tcp_conn_to_access = false;

    private String account = "";
    private String name = "";
    private String version = "";
    /**
     * The only string field with a non-empty default.
     */
    private String language = "Chinese";
    private String uuid = "";
    private String extensions = "";

    /**
     * Join type, version type and role are bare int codes that start at 0; this class defines no
     * constants for them.
     */
    private int join_type = 0;

    private int version_type = 0;

    private int role = 0;
    
    public String      getAccount()       { return this.account; }
    public int         getConfId()        { return this.id_conf; }
    public String      getConfPassword()  { return this.conf_psw; }
    public String      getConfToken()     { return this.conf_token; }
    public String      getExtensions()    { return this.extensions; }
    
    public int         getJoinType()      { return this.join_type; }
    public String      getLanguage()      { return this.language; }
    public String      getName()          { return this.name; }
    public long        getOrgId()         { return this.id_org; }
    public int         getRole()          { return this.role; }
    public String      getServerAddress() { return this.server_address; }
    public String      getUUID()          { return this.uuid; }
    public String      getVersion()       { return this.version; }
    public int         getVersionType()   { return this.version_type; }
    
    public boolean     isConfPasswordClearText()    { return this.conf_psw_clear_text; }
    public boolean     isForbiddenVideo()           { return this.forbidden_video;     }
    public boolean     isUseTcpConnToAccessServer() { return this.use_tcp_conn_to_access; }
    
    public void setAccount(final String account){ this.account = account;   }
    public void setConfId(final int id_conf){ this.id_conf = id_conf;   }
    public void setConfPassword(final String psw){ this.conf_psw = psw;   }
    public void setConfPasswordClearText(final boolean is_clear_text){ this.conf_psw_clear_text = is_clear_text;   }
    public void setConfToken(final String token){ this.conf_token = token;   }
    public void setExtensions(final String extensions){ this.extensions = extensions;   }
    
    public void setForbiddenVideo(boolean is_forbidden){ this.forbidden_video = is_forbidden;   }
    public void setJoinType(final int join_type){ this.join_type = join_type;   }
    public void setLanguage(final String language){ this.language = language;   }
    public void setName(final String name){ this.name = name;   }
    public void setOrgId(final long organize_id){ this.id_org = organize_id;   }
    public void setRole(final int role_type){ this.role = role_type;   }
    public void setServerAddress(final String address){ this.server_address = address;   }
    public void setUUID(final String uuid){ this.uuid = uuid;   }
    public void setUseTcpConnToAccessServer(boolean use_tcp){ this.use_tcp_conn_to_access = use_tcp;   }
    public void setVersion(final String version){ this.version = version;   }
    public void setVersionType(final int version_type){ this.version_type = version_type;   }

}
