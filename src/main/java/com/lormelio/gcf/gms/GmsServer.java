/*
 * Lifecycle of a socket server; both implementations here block in start until stop closes the
 * listener.
 */
package com.lormelio.gcf.gms;

/**
 * 服务端Socket接口
 *
 */
public interface GmsServer {
    public void start();

    public void stop();
}
