/*
 * Carries one request: operation, type, catalog, directory, task and optional contents, written as
 * a request element. The catalog field travels as the node element in both directions, so the XML
 * name and the field name differ. toString skips empty fields for readable output, and fromMsg
 * reads every field back.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Strings;
import com.lormelio.common.msg.Xmls;

public class SfpRequest implements Request, Msg {

    /**
     * 操作类型<br>
     */
    protected String operation;

    /**
     * 类别：FILE 或 FOLDER<br>
     */
    protected String type;

    /**
     * 默认是default
     */
    protected String catalog = "default";

    /**
     * 文件存储目录<br>
     */
    protected String dir = "";

    protected String task;

    /**
     * Null until setContents or fromMsg runs.
     */
    protected SfpRequestContents contents;


    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * @return 类别、文件夹/文件
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDirectory() {
        // type must not be null, or this throws. The compare ignores case, so folder and FOLDER
        // both count, and FILE gives false.
        return this.type.equalsIgnoreCase(SfpConstants.FOLDER.name());
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }


    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public SfpRequestContents getContents() {
        return contents;
    }

    public void setContents(SfpRequestContents contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("<request>\n");

        // Empty fields are left out here, unlike toMsg; null contents are left out in both.
        if (!Strings.isEmpty(operation)) {
            builder.append(String.format("\t<operation>%s</operation>\n", operation));
        }
        if (!Strings.isEmpty(type)) {
            builder.append(String.format("\t<type>%s</type>\n", type));
        }
        // catalog is written under the element name node, which is the name fromMsg reads back.
        if (!Strings.isEmpty(catalog)) {
            builder.append(String.format("\t<node>%s</node>\n", catalog));
        }
        if (!Strings.isEmpty(dir)) {
            builder.append(String.format("\t<dir>%s</dir>\n", dir));
        }
        if (!Strings.isEmpty(task)) {
            builder.append(String.format("\t<task>%s</task>\n", task));
        }

        if (null != contents) {
            builder.append(contents.toString()).append('\n');
        }

        builder.append("</request>");
        return builder.toString();
    }

    @Override
    public String toMsg() {
        // Always writes all five fields; null contents are left out, as in toString.
        return String.format("<request>\n\t<operation>%s</operation>\n\t<type>%s</type>\n\t<node>%s</node>\n\t<dir>%s</dir>\n\t<task>%s</task>\n%s</request>",
                operation, type, catalog, dir, task, null == contents ? "" : contents.toMsg());
    }

    @Override
    public void fromMsg(String msg) {
        // Unlike SfpResponse, this makes a new contents object even when no contents element is
        // found, and passes it whatever that lookup returned.
        String contentsMsg = Xmls.subNodeStringValue(msg, "contents");
        contents = new SfpRequestContents();
        contents.fromMsg(contentsMsg);

        setOperation(Xmls.subNodeStringValue(msg, "operation"));
        setType(Xmls.subNodeStringValue(msg, "type"));
        // This overwrites the default catalog and the empty dir with the lookup results, so those
        // defaults hold only for objects built in code.
        setCatalog(Xmls.subNodeStringValue(msg, "node"));
        setDir(Xmls.subNodeStringValue(msg, "dir"));
        setTask(Xmls.subNodeStringValue(msg, "task"));
    }
}
