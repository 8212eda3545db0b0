/*
 * A result code and description, written as a result element with code and desc children.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

/**
 * 操作结果
 */
public class Result implements Msg {

    private String desc;
    private String code;

    /**
     * Starts with empty strings rather than nulls, so a fresh Result prints empty elements even
     * through toMsg.
     */
    public Result() {
        this.desc = "";
        this.code = "";
    }

    public Result(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }

    public void setResult(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {

        // Fills nulls in place, so a Result given a null code or desc prints empty elements and
        // keeps the empty strings afterwards.
        if (null == code) {
            code = "";
        }
        if (null == desc) {
            desc = "";
        }
        return toMsg();
    }

    @Override
    public String toMsg() {
        return String.format("<result>\n\t<code>%s</code>\n\t<desc>%s</desc>\n</result>",
                code, desc);
    }

    @Override
    public void fromMsg(String msg) {

        code = Xmls.subNodeStringValue(msg, "code");
        desc = Xmls.subNodeStringValue(msg, "desc");
    }
}
