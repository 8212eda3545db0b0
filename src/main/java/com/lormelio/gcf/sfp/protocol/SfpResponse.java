/*
 * Carries one reply: a required Result and optional contents, written as a response element.
 * toString creates an empty Result when none is set, while toMsg needs one already present.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

public class SfpResponse implements Response, Msg {
    /**
     * 回复结果
     */
    protected Result result;
    protected SfpResponseContents contents;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public SfpResponseContents getContents() {
        return contents;
    }

    public void setContents(SfpResponseContents contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("<response>\n");
        // Printing therefore changes the object: after toString, getResult no longer returns null.
        if (null == result) {
            result = new Result();
        }
        builder.append(result.toString()).append('\n');

        if (null != contents) {
            builder.append(contents.toString()).append('\n');
        }

        builder.append("</response>");
        return builder.toString();
    }

    @Override
    public String toMsg() {
        StringBuilder builder = new StringBuilder("<response>\n");
        // result is dereferenced without a check, so it must be set first, for example by
        // setResult or fromMsg.
        builder.append(result.toMsg()).append('\n');
        if (null != contents) {
            builder.append(contents.toMsg()).append('\n');
        }
        builder.append("</response>");
        return builder.toString();
    }

    @Override
    public void fromMsg(String msg) {
        String resultMsg = Xmls.subNodeStringValue(msg, "result");
        // A new Result is always made. Contents is replaced only when its element is found;
        // otherwise the earlier contents stays.
        result = new Result();
        result.fromMsg(resultMsg);
        String contentsMsg = Xmls.subNodeStringValue(msg, "contents");
        if (null != contentsMsg) {
            contents = new SfpResponseContents();
            contents.fromMsg(contentsMsg);
        }
    }
}
