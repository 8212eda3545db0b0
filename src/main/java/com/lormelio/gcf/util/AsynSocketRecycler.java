/*
 * Closes sockets in the background: start creates the shared queue and a fixed pool of checker
 * threads, recycle puts a socket on that queue, and each checker takes one socket at a time. A
 * checker probes the socket with urgent data and sleeps, repeating until an exception or the retry
 * count ends the loop, then closes the socket either way. start must run before recycle, because
 * the queue only exists after start.
 */
package com.lormelio.gcf.util;

import com.lormelio.common.log.Loggers;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

public class AsynSocketRecycler implements SocketRecycler {
  static Logger log = Loggers.get();

  /**
   * With these defaults an open socket is probed 30 times with a 2000 ms sleep after each probe,
   * about 60 seconds, before it is closed by force, and each of the 10 threads is busy with that
   * one socket meanwhile.
   */
  int threadNum = 10;
  int retry = 30;
  long interval = 2000;
  boolean isRunning;
  BlockingQueue<Socket> socketQueue;

  public AsynSocketRecycler() {
  }

  @Override
  public void start() {
    isRunning = true;
    socketQueue = new LinkedBlockingQueue<Socket>();
    for (int i = 0; i < threadNum; i++) {
      new Thread(new SocketChecker()).start();
    }
    log.debug(String.format("socketRecycler is running, threadnum: %d, retry: %d, interval: %d", threadNum, retry,
        interval));
  }

  @Override
  public boolean isRunning() {
    return isRunning;
  }

  @Override
  public void recycle(Socket socket) {
    try {
      socketQueue.put(socket);
    } catch (Exception e) {
      log.error("socket add to recycle err", e);
    }
  }

  class SocketChecker implements Runnable {
    @Override
    public void run() {
      while (isRunning) {
        try {
          Socket socket = socketQueue.take();
          try {
            // check if socket is open
            for (int i = 0; i < retry; i++) {
              socket.sendUrgentData(0xFF);
              Thread.sleep(interval);
              log.trace("socket recheck");
            }
            Communication.close(socket);
            log.trace("close socket by force");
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
  }
}
