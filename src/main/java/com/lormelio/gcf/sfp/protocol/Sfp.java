/*
 * Wraps a whole message: a head plus an optional request and an optional response inside an sfp
 * element. toString and toMsg build the same layout, but toString calls each part's toString and
 * toMsg calls each part's toMsg. fromMsg rebuilds the parts from the head, request and response
 * elements.
 */
package com.lormelio.gcf.sfp.protocol;

import com.lormelio.common.msg.Xmls;

public class Sfp implements Msg, Cloneable {

    protected Head head;
    protected SfpRequest request;
    protected SfpResponse response;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public SfpRequest getRequest() {
        return request;
    }

    public void setRequest(SfpRequest request) {
        this.request = request;
    }

    public SfpResponse getResponse() {
        return response;
    }

    public void setResponse(SfpResponse response) {
        this.response = response;
    }

    @Override
    public String toString() {
        StringBuilder message = new StringBuilder("<sfp>\n");
        // head is dereferenced without a check, so it must be set before toString or toMsg is
        // called.
        message.append(head.toString()).append('\n');

        if (null != request) {
            message.append(request.toString()).append('\n');
        }
        if (null != response) {
            message.append(response.toString()).append('\n');
        }
        message.append("</sfp>");

        return message.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toMsg() {
        StringBuilder message = new StringBuilder("<sfp>\n");
        message.append(head.toMsg()).append('\n');

        if (null != request) {
            message.append(request.toMsg()).append('\n');
        }
        if (null != response) {
            message.append(response.toMsg()).append('\n');
        }
        message.append("</sfp>");

        return message.toString();
    }

    @Override
    public void fromMsg(String msg) {
        String headMsg = Xmls.subNodeStringValue(msg, "head");
        // A new Head is always made. The request and response are replaced only when their
        // elements are found; otherwise any earlier value stays.
        head = new Head();
        head.fromMsg(headMsg);
        String requestMsg = Xmls.subNodeStringValue(msg, "request");
        if (null != requestMsg) {
            request = new SfpRequest();
            request.fromMsg(requestMsg);
        }
        String responseMsg = Xmls.subNodeStringValue(msg, "response");
        if (null != responseMsg) {
            response = new SfpResponse();
            response.fromMsg(responseMsg);
        }
    }
}
