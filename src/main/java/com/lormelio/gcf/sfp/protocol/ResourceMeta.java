/*
 * Holds a resource entry's attributes and renders them as a self-closing XML-like element named by
 * TAG. toString prints every non-null field for display. This class's own toMsg and fromMsg carry
 * only id, seq, name and path, so gid, catalog, data, format, desc and version don't survive a
 * round trip through them. A subclass that never sets TAG gets the element name "null", because
 * String.format prints a null argument that way.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

/**
 * 资源（文件夹、文件）元数据，元素名由子类构造时设置的 TAG 决定
 */
public abstract class ResourceMeta implements Msg {

    /**
     * The element name, set by the subclass; both toString and toMsg put it first in the element.
     */
    protected String TAG;

    protected String id;

    protected String gid;

    /**
     * Boxed, so it can be null; fromMsg sets it to null when the text has no usable number.
     */
    protected Integer seq;

    protected String catalog;

    protected String name;

    protected String path;

    protected String data;

    protected String format;

    protected String desc;

    /**
     * Printed by toString only; toMsg does not write it.
     */
    protected Integer version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists only the non-null fields.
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
        if (null != data) {
            sb.append(String.format(" data=\"%s\"", data));
        }
        if (null != format) {
            sb.append(String.format(" format=\"%s\"", format));
        }
        if (null != desc) {
            sb.append(String.format(" desc=\"%s\"", desc));
        }
        if (null != version) {
            sb.append(String.format(" version=\"%d\"", version));
        }
        return String.format("<%s%s />", TAG, sb.toString());
    }

    /**
     * A null seq is written as seq="null", because %d prints a null argument as "null"; fromMsg
     * reads that back as null through its catch.
     */
    @Override
    public String toMsg() {
        // Always writes these attributes in this fixed order, with null text fields written as
        // empty strings.
        return String.format("<%s id=\"%s\" seq=\"%d\" name=\"%s\" path=\"%s\" />",
                TAG,
                null == id ? "" : id,
                seq,
                null == name ? "" : name,
                null == path ? "" : path);
    }

    @Override
    public void fromMsg(String msg) {
        // Fields not read here keep whatever value they already had; they are not cleared.
        setId(Xmls.subAttributeValue(msg, "id"));
        setName(Xmls.subAttributeValue(msg, "name"));
        setPath(Xmls.subAttributeValue(msg, "path"));
        // A missing or non-numeric seq leaves it null.
        try {
            setSeq(Integer.valueOf(Xmls.subAttributeValue(msg, "seq")));
        } catch (Exception e) {
            setSeq(null);
        }
    }
}
