/*
 * Tests both GMS server types over loopback, plus GmsClient's receive timeout. Each test builds a
 * config on port 0 and starts the server through startOnThread. That method polls the server's
 * serverSocket field until it is bound and returns the port the system picked. The server is
 * stopped in finally. EchoFactory records confirm and afterDone calls in a list shared with the
 * server threads, and QueueRecycler keeps recycled sockets in a queue the test can wait on.
 * ASYN_ECHO replies and closes the socket itself.
 */
package com.lormelio.gcf.gms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.lormelio.gcf.ThreadPoolConfig;
import com.lormelio.gcf.util.SocketDataTransfer;
import com.lormelio.gcf.util.SocketRecycler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class GmsServersTest {

    static GmsConfig config() {
        GmsConfig config = new GmsConfig();
        config.address = "127.0.0.1";
        // Port 0 lets the system choose; startOnThread reads back the real port.
        config.port = 0;
        config.backlog = 50;
        // Matches the SocketDataTransfer(8) header that ASYN_ECHO writes its reply with.
        config.headLen = 8;
        config.listenThreadsConfig = new ThreadPoolConfig();
        config.listenThreadsConfig.coreThreads = 1;
        // One test lowers this to 1 to make a second connection overflow the pool.
        config.listenThreadsConfig.maxThreads = 4;
        config.listenThreadsConfig.idleTime = 60;
        return config;
    }

    /** Starts the server on its own thread and gives the port it listens on. */
    static int startOnThread(final GmsServer server) throws InterruptedException {
        new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        }).start();
        // There is no limit on this loop: a server that never binds keeps the test waiting.
        while (true) {
            // Reads the package-visible field; any GmsServer other than these two classes would
            // throw ClassCastException here.
            ServerSocket serverSocket = server instanceof GmsServerImpl ? ((GmsServerImpl) server).serverSocket : ((GmsServerAsynImpl) server).serverSocket;
            // The field is null until start has created the socket, so both checks are needed
            // before getLocalPort.
            if (null != serverSocket && serverSocket.isBound()) {
                return serverSocket.getLocalPort();
            }
            Thread.sleep(10);
        }
    }

    static String ask(int port, String text) throws IOException {
        GmsClient client = new GmsClient();
        client.connect("127.0.0.1", port, 2000);
        try {
            client.send(text);
            return client.receive(5000, "UTF-8");
        } finally {
            client.close();
        }
    }

    static class EchoFactory extends MessageServiceFactory {
        final boolean confirm;
        /**
         * Written by server threads and read by the test thread, so every access synchronizes on
         * the list.
         */
        final List<String> events = new ArrayList<String>();

        EchoFactory(boolean confirm) {
            this.confirm = confirm;
        }

        @Override
        public MessageService getInstance() {
            return new MessageService() {
                public byte[] response(byte[] data, Properties resParas) throws IOException {
                    return ("re:" + new String(data, "UTF-8")).getBytes("UTF-8");
                }

                public void confirm(byte[] data) throws IOException {
                    synchronized (events) {
                        events.add("confirm:" + new String(data, "UTF-8"));
                    }
                }

                public void afterDone() {
                    synchronized (events) {
                        events.add("afterDone");
                    }
                }

                public boolean isConfirmRequest() {
                    return confirm;
                }
            };
        }
    }

    static class QueueRecycler implements SocketRecycler {
        /**
         * A blocking queue lets the test wait for the recycled socket with a timeout, since
         * recycling happens on a server thread.
         */
        final BlockingQueue<Socket> sockets = new LinkedBlockingQueue<Socket>();

        public void start() {
        }

        /**
         * Always reports running.
         */
        public boolean isRunning() {
            return true;
        }

        /**
         * Keeps the socket instead of closing it, so the test can inspect which connection was
         * handed back.
         */
        public void recycle(Socket socket) {
            sockets.add(socket);
        }
    }

    @Test
    void syncServerAnswersEachConnectionFromItsRequest() throws Exception {
        // A null recycler; another test shows the server then closes the connection after its
        // reply.
        GmsServerImpl server = new GmsServerImpl(config(), null, new EchoFactory(false));
        int port = startOnThread(server);
        try {
            // The non-ASCII text checks that both sides use UTF-8.
            assertEquals("re:甲 one", ask(port, "甲 one"));
            // A second connection is still served after the first one has ended.
            assertEquals("re:two", ask(port, "two"));
        } finally {
            server.stop();
        }
    }

    @Test
    void syncServerWaitsForConfirmThenRecyclesSocket() throws Exception {
        EchoFactory factory = new EchoFactory(true);
        QueueRecycler recycler = new QueueRecycler();
        GmsServerImpl server = new GmsServerImpl(config(), recycler, factory);
        int port = startOnThread(server);
        GmsClient client = new GmsClient();
        try {
            client.connect("127.0.0.1", port);
            client.send("job");
            assertEquals("re:job", client.receive());
            // With confirm on, this second message is passed to confirm, and afterDone follows.
            client.send("ok");

            // poll gives null after 5 s; getPort would then throw and fail the test.
            Socket recycled = recycler.sockets.poll(5, TimeUnit.SECONDS);
            // The server-side socket's remote port equals the client's local port, so the recycled
            // socket is this client's connection.
            assertEquals(client.getConnection().getLocalPort(), recycled.getPort());
            synchronized (factory.events) {
                assertEquals("[confirm:ok, afterDone]", factory.events.toString());
            }
        } finally {
            client.close();
            server.stop();
        }
    }

    static final AsynMessageServiceFactory ASYN_ECHO = new AsynMessageServiceFactory() {
        @Override
        public AsynMessageService getInstance() {
            return new AsynMessageService() {
                public void call(byte[] data, Socket socket) throws IOException {
                    new SocketDataTransfer(8).sendData(socket, ("async:" + new String(data, "UTF-8")).getBytes("UTF-8"));
                    socket.close();
                }
            };
        }
    };

    @Test
    void syncServerWithoutRecyclerClosesTheConnectionAfterItsReply() throws Exception {
        GmsServerImpl server = new GmsServerImpl(config(), null, new EchoFactory(false));
        int port = startOnThread(server);
        GmsClient client = new GmsClient();
        try {
            client.connect("127.0.0.1", port);
            client.send("one");
            assertEquals("re:one", client.receive(5000, "UTF-8"));

            // -1 is end of stream: the server closed its side after the reply.
            assertEquals(-1, client.getConnection().getInputStream().read());
        } finally {
            client.close();
            server.stop();
        }
    }

    @Test
    void asynServerHandsMessageAndSocketToService() throws Exception {
        GmsServerAsynImpl server = new GmsServerAsynImpl(config(), ASYN_ECHO);
        int port = startOnThread(server);
        try {
            assertEquals("async:ping", ask(port, "ping"));
        } finally {
            server.stop();
        }
    }

    @Test
    void asynServerClosesAConnectionOverItsThreadsAndGoesOnServing() throws Exception {
        GmsConfig config = config();
        // Only one handler thread, so a second connection is over the limit.
        config.listenThreadsConfig.maxThreads = 1;
        GmsServerAsynImpl server = new GmsServerAsynImpl(config, ASYN_ECHO);
        int port = startOnThread(server);
        GmsClient busy = new GmsClient();
        Socket refused = null;
        try {
            // The only handler thread waits for busy's message.
            busy.connect("127.0.0.1", port);
            // The server closes this connection instead of queueing it, so read returns -1 well
            // within the 5000 ms socket timeout.
            refused = new Socket("127.0.0.1", port);
            refused.setSoTimeout(5000);
            assertEquals(-1, refused.getInputStream().read());

            // After busy gets its reply the thread is free again, and the next connection is
            // served.
            busy.send("first");
            assertEquals("async:first", busy.receive(5000, "UTF-8"));
            assertEquals("async:next", ask(port, "next"));
        } finally {
            busy.close();
            if (null != refused) {
                refused.close();
            }
            server.stop();
        }
    }

    @Test
    void clientReceiveTimesOutAtItsOwnTimeout() throws Exception {
        // This socket never accepts or writes; the connection still completes through its backlog,
        // so receive can only time out.
        final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final GmsClient client = new GmsClient();
        try {
            client.connect("127.0.0.1", silent.getLocalPort());
            // The outer 10 s limit stops the test even if receive ignored its 200 timeout and
            // hung.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                assertThrows(SocketTimeoutException.class, () -> client.receive(200, "UTF-8"));
            });
        } finally {
            client.close();
            silent.close();
        }
    }
}
