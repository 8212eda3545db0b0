/*
 * Two-way conversion between an object and its XML message text.
 */
package com.lormelio.gcf.sfp.protocol;

public interface Msg {
    public String toMsg();

    public void fromMsg(String msg);
}
