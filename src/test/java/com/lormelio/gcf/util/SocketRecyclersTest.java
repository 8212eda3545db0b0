/*
 * Checks that the synchronous and asynchronous socket recyclers close a socket whose peer has
 * already hung up, using the server end of a loopback pair. The sync test times the blocking
 * recycle call; the async test starts the recycler and then polls for the close.
 */
package com.lormelio.gcf.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketRecyclersTest {

  /** Gives the server side of a loopback connection whose client side is already closed. */
  static Socket socketWithClosedPeer() throws IOException {
    Socket[] pair = SocketPair.open();
    // Closing the client end first leaves the returned server end facing a peer that has already
    // shut down.
    pair[0].close();
    return pair[1];
  }

  @Test
  void syncRecyclerClosesSocketOncePeerHasClosed() throws Exception {
    SyncSocketRecycler recycler = new SyncSocketRecycler();
    // The retries alone would take ten seconds.
    recycler.retry = 1000;
    recycler.interval = 10;
    Socket socket = socketWithClosedPeer();
    long start = System.currentTimeMillis();

    recycler.recycle(socket);

    assertTrue(socket.isClosed());
    // Taking under five seconds, half the retry budget, shows the recycler stopped before
    // exhausting its retries.
    assertTrue(System.currentTimeMillis() - start < 5000);
  }

  @Test
  void asynRecyclerClosesSocketOncePeerHasClosed() throws Exception {
    AsynSocketRecycler recycler = new AsynSocketRecycler();
    recycler.threadNum = 1;
    recycler.retry = 1000;
    recycler.interval = 10;
    recycler.start();
    Socket socket = socketWithClosedPeer();

    recycler.recycle(socket);

    // The close happens on the recycler's thread, so the test polls every 10 ms with a five-second
    // cap instead of hanging.
    long deadline = System.currentTimeMillis() + 5000;
    while (!socket.isClosed() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    assertTrue(socket.isClosed());
  }
}
