/*
 * Describes one file entry as a self-closing XML element with attributes, building on FolderMeta
 * and the inherited ResourceMeta fields. It adds a byte length and a digest string, reports itself
 * as not a directory, and changes the element tag to file. toString writes only the attributes
 * that are not null, for readable output, while toMsg writes a fixed attribute list for the wire.
 * fromMsg reads that list back after the inherited parsing has run.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

public class FileMeta extends FolderMeta {

    /**
     * Boxed so toString can skip it while unset; once setLength runs it cannot be null again,
     * because the setter takes a primitive.
     */
    protected Long length;

    protected String digest;

    public FileMeta() {
        // Runs after FolderMeta's constructor has set folder, so every FileMeta ends up with the
        // tag file.
        TAG = "file";
    }

    public Long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (null != id) {
            sb.append(String.format(" id=\"%s\"", id));
        }
        if (null != gid) {
            sb.append(String.format(" gid=\"%s\"", gid));
        }
        if (null != seq) {
            sb.append(String.format(" seq=\"%d\"", seq));
        }
        if (null != catalog) {
            sb.append(String.format(" catalog=\"%s\"", catalog));
        }
        if (null != name) {
            sb.append(String.format(" name=\"%s\"", name));
        }
        if (null != path) {
            sb.append(String.format(" path=\"%s\"", path));
        }
        if (null != length) {
            sb.append(String.format(" length=\"%d\"", length));
        }
        if (null != data) {
            sb.append(String.format(" data=\"%s\"", data));
        }
        if (null != format) {
            sb.append(String.format(" format=\"%s\"", format));
        }
        if (null != desc) {
            sb.append(String.format(" desc=\"%s\"", desc));
        }
        if (null != digest) {
            sb.append(String.format(" digest=\"%s\"", digest));
        }
        if (null != version) {
            sb.append(String.format(" version=\"%d\"", version));
        }
        return String.format("<%s%s />", TAG, sb.toString());
    }

    @Override
    public String toMsg() {
        // Unlike toString, this leaves out gid, catalog and version. Null strings become empty
        // attributes, while seq and length are passed as they are.
        return String.format("<%s id=\"%s\" seq=\"%d\" name=\"%s\" path=\"%s\" length=\"%d\" data=\"%s\" format=\"%s\" desc=\"%s\" digest=\"%s\" />",
                TAG,
                null == id ? "" : id,
                seq,
                null == name ? "" : name,
                null == path ? "" : path,
                length,
                null == data ? "" : data,
                null == format ? "" : format,
                null == desc ? "" : desc,
                null == digest ? "" : digest);
    }

    @Override
    public void fromMsg(String msg) {
        super.fromMsg(msg);

        setData(Xmls.subAttributeValue(msg, "data"));
        setFormat(Xmls.subAttributeValue(msg, "format"));
        setDesc(Xmls.subAttributeValue(msg, "desc"));
        setDigest(Xmls.subAttributeValue(msg, "digest"));
        // Any failure to fetch or parse the length, such as an empty attribute, sets it to 0
        // rather than leaving it null.
        try {
            setLength(Long.parseLong(Xmls.subAttributeValue(msg, "length")));
        } catch (Exception e) {
            setLength(0L);
        }
    }
}
