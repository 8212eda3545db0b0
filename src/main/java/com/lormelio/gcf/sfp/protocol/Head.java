/*
 * Holds the header of an sfp message and converts it to and from a head element with seven child
 * elements, one per field. toString first replaces every null field with an empty string, changing
 * the object, and then calls toMsg. Calling toMsg directly prints a null field as the text null.
 * The keepalive flag has no field of its own; it is read from and written to conntype.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

/**
 * 协议头<br>
 * 包含版本、用户、地址等基本信息<br>
 */
public class Head implements Msg {

    private String id;

    private String version;

    private String user;

    private String password;

    private String address;

    /**
     * Defaults to MD5, but fromMsg overwrites it with whatever the digestor lookup returns.
     */
    private String digestor = "MD5";

    private String conntype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getConntype() {
        return conntype;
    }

    public void setConntype(String conntype) {
        this.conntype = conntype;
    }

    public boolean isKeepalived() {
        // The compare ignores case, so KeepAlived also counts; a null or empty conntype gives
        // false.
        return "keepalived".equalsIgnoreCase(this.conntype);
    }

    public void setKeepalived(boolean isKeepalived) {
        // Clearing the flag sets conntype to null rather than to another value, so any earlier
        // conntype text is lost.
        this.conntype = isKeepalived ? "keepalived" : null;
    }

    public String getDigestor() {
        return digestor;
    }

    public void setDigestor(String digestor) {
        this.digestor = digestor;
    }

    public String toString() {
        if (null == id) {
            id = "";
        }
        if (null == version) {
            version = "";
        }
        if (null == user) {
            user = "";
        }
        if (null == password) {
            password = "";
        }
        if (null == address) {
            address = "";
        }
        if (null == digestor) {
            digestor = "";
        }
        if (null == conntype) {
            conntype="";
        }
        return toMsg();
    }

    @Override
    public String toMsg() {
        return String.format("<head>\n\t<id>%s</id>\n\t<version>%s</version>\n\t<user>%s</user>\n\t<password>%s</password>\n\t<address>%s</address>\n\t<digestor>%s</digestor>\n\t<conntype>%s</conntype>\n</head>",
                id, version, user, password, address, digestor, conntype);
    }

    /**
     * Replaces all seven fields, including the MD5 default, with the lookups of the child elements
     * of the same name.
     */
    public void fromMsg(String msg) {
        setId(Xmls.subNodeStringValue(msg, "id"));
        setVersion(Xmls.subNodeStringValue(msg, "version"));
        setUser(Xmls.subNodeStringValue(msg, "user"));
        setPassword(Xmls.subNodeStringValue(msg, "password"));
        setAddress(Xmls.subNodeStringValue(msg, "address"));
        setDigestor(Xmls.subNodeStringValue(msg, "digestor"));
        setConntype(Xmls.subNodeStringValue(msg, "conntype"));
    }
}
