/*
 * Does the same probe-then-close work as the asynchronous recycler, but on the caller's thread, so
 * recycle can block for about 30 × 2000 ms = 60 seconds. start does nothing and isRunning always
 * reports false.
 */
package com.lormelio.gcf.util;

import com.lormelio.common.log.Loggers;

import java.net.Socket;

import org.slf4j.Logger;

public class SyncSocketRecycler implements SocketRecycler {
  static Logger log = Loggers.get();

  int retry = 30;
  long interval = 2000;

  public SyncSocketRecycler() {
  }

  @Override
  public void start() {
  }

  @Override
  public boolean isRunning() {
    return false;
  }

  @Override
  public void recycle(Socket socket) {
    try {
      try {
        // check if socket is open
        for (int i = 0; i < retry; i++) {
          socket.sendUrgentData(0xFF);
          Thread.sleep(interval);
          log.trace("socket recheck");
        }
        // Reached only when every probe succeeds. The catch below closes the socket when a probe
        // or sleep throws.
        Communication.close(socket);
        log.trace("socket closed force");
      } catch (Exception e) {
        // the peer has closed the socket
        Communication.close(socket);
        log.trace("socket closed");
      }
    } catch (Exception e) {
      log.error("close socket err", e);
    }
  }
}
