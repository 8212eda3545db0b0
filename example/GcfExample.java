/*
 * Runs a loopback demo of the gcf servers and clients. It starts a synchronous and an asynchronous
 * GMS server and an SFP server, each on a port from freePort, and waits until each one accepts a
 * connection. It then sends the first argument as text to both GMS servers and prints their
 * replies. Next it sends one TEST request and one PUT FILE request for each remaining argument to
 * the SFP server, printing the result code and description. The static storage folder is shared
 * between main and PutFileHandler, so main sets it before any server starts. All three servers are
 * stopped in a finally block.
 */
import com.lormelio.gcf.ThreadPoolConfig;
import com.lormelio.gcf.gms.AsynMessageService;
import com.lormelio.gcf.gms.AsynMessageServiceFactory;
import com.lormelio.gcf.gms.GmsClient;
import com.lormelio.gcf.gms.GmsConfig;
import com.lormelio.gcf.gms.GmsServer;
import com.lormelio.gcf.gms.GmsServerAsynImpl;
import com.lormelio.gcf.gms.GmsServerImpl;
import com.lormelio.gcf.gms.MessageService;
import com.lormelio.gcf.gms.MessageServiceFactory;
import com.lormelio.gcf.sfp.SfpAdaptorHandler;
import com.lormelio.gcf.sfp.SfpConfig;
import com.lormelio.gcf.sfp.SfpHandler;
import com.lormelio.gcf.sfp.SfpHandlerFactory;
import com.lormelio.gcf.sfp.SfpServerImpl;
import com.lormelio.gcf.sfp.SfpTransferDefault;
import com.lormelio.gcf.sfp.Sfps;
import com.lormelio.gcf.sfp.protocol.FileMeta;
import com.lormelio.gcf.sfp.protocol.ResultCode;
import com.lormelio.gcf.sfp.protocol.Sfp;
import com.lormelio.gcf.util.SocketDataTransfer;
import com.lormelio.gcf.util.SyncSocketRecycler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Plays a caller of gcf: starts the two GMS servers and the SFP server on loopback, sends a text
 * through GmsClient to each GMS server, and puts files to the SFP server with SfpTransferDefault.
 */
public class GcfExample {
    static final String HOST = "127.0.0.1";
    /**
     * Set once in main before the servers start; PutFileHandler reads it on the SFP server's
     * connection thread.
     */
    static File storage;

    public static void main(String[] args) throws Exception {
        // At least two arguments are needed: the text and one file. Otherwise the usage line is
        // printed and the process exits with status 2.
        if (args.length < 2) {
            System.out.println("usage: java -cp <classpath> example/GcfExample.java <text> <file>...");
            System.exit(2);
        }
        // A fresh temporary folder for each run; the code shown never deletes it.
        storage = Files.createTempDirectory("gcf-example").toFile();

        GmsConfig syncConfig = gmsConfig();
        // getInstance builds a new MessageService each time it is called, so no state is shared
        // between calls; the reply is the prefix plus the request decoded as UTF-8.
        GmsServer syncServer = new GmsServerImpl(syncConfig, new SyncSocketRecycler(), new MessageServiceFactory() {
            @Override
            public MessageService getInstance() {
                return new MessageService() {
                    public byte[] response(byte[] data, Properties resParas) throws IOException {
                        return ("sync reply: " + new String(data, "UTF-8")).getBytes("UTF-8");
                    }

                    public void confirm(byte[] data) {
                    }

                    public void afterDone() {
                    }

                    // False, so this service takes no confirm step; in GmsServersTest, true makes
                    // the server read a second message and pass it to confirm.
                    public boolean isConfirmRequest() {
                        return false;
                    }
                };
            }
        });
        GmsConfig asynConfig = gmsConfig();
        GmsServer asynServer = new GmsServerAsynImpl(asynConfig, new AsynMessageServiceFactory() {
            @Override
            public AsynMessageService getInstance() {
                return new AsynMessageService() {
                    public void call(byte[] data, Socket socket) throws IOException {
                        // The async service writes its own reply with an 8-byte header, matching
                        // headLen 8 in gmsConfig, and then closes the socket itself.
                        new SocketDataTransfer(8).sendData(socket, ("asyn reply: " + new String(data, "UTF-8")).getBytes("UTF-8"));
                        socket.close();
                    }
                };
            }
        });
        SfpConfig sfpConfig = new SfpConfig();
        sfpConfig.address = HOST;
        sfpConfig.port = freePort();
        // For any operation and type other than PUT FILE the factory returns null; SfpServerTest
        // shows such requests are answered with code 9999.
        SfpServerImpl sfpServer = new SfpServerImpl(sfpConfig, null, new SfpHandlerFactory() {
            @Override
            public SfpHandler getInstance(String operation, String datatype) {
                return "PUT".equals(operation) && "FILE".equals(datatype) ? new PutFileHandler() : null;
            }
        });

        // Each GMS start runs on its own thread so main can go on; sfpServer.start is called
        // directly, the same way SfpServerTest calls it.
        startOnThread(syncServer);
        startOnThread(asynServer);
        sfpServer.start();
        try {
            // The servers come up asynchronously, so each port is polled until it accepts before
            // any request is sent.
            awaitListening(syncConfig.port);
            awaitListening(asynConfig.port);
            awaitListening(sfpConfig.port);

            System.out.println(ask(syncConfig.port, args[0]));
            System.out.println(ask(asynConfig.port, args[0]));

            // A TEST request has a null file, so it carries no file metadata and exchange sends no
            // file bytes after it.
            Sfp test = request("TEST", null);
            Sfp reply = exchange(sfpConfig.port, test, null);
            System.out.println("TEST: " + reply.getResponse().getResult().getCode() + " " + reply.getResponse().getResult().getDesc());
            // Starts at index 1 because args[0] is the text sent to the GMS servers.
            for (int i = 1; i < args.length; i++) {
                File file = new File(args[i]);
                reply = exchange(sfpConfig.port, request("PUT", file), file);
                System.out.println("PUT " + file + ": " + reply.getResponse().getResult().getCode() + " " + reply.getResponse().getResult().getDesc());
                // This is where PutFileHandler wrote the file: it joins the storage path with the
                // name taken from the metadata.
                System.out.println("stored at " + new File(storage, file.getName()));
            }
        } finally {
            syncServer.stop();
            asynServer.stop();
            sfpServer.stop();
        }
        // Ends the process even if a server thread is still alive after stop.
        System.exit(0);
    }

    /** For PUT FILE: receives the request's file into the storage folder and answers. */
    static class PutFileHandler extends SfpAdaptorHandler {
        @Override
        public void execute(Socket socket, Sfp sfpRequest) throws Exception {
            super.execute(socket, sfpRequest);
            // Only the first file meta is used; a PUT with no file meta makes get(0) throw
            // IndexOutOfBoundsException.
            FileMeta fileMeta = sfpRequest.getRequest().getContents().getFileMetas().get(0);
            SfpTransferDefault transfer = new SfpTransferDefault();
            // Reuses the server's socket, so the file bytes and the reply travel on the connection
            // the request came in on.
            transfer.setConnection(socket);
            // Reads the length from the client's metadata; request() took it from file.length().
            transfer.receiveFileData(storage.getPath(), fileMeta.getName(), fileMeta.getLength());
            transfer.sendSfpMessage(createResponseSfp(ResultCode.SUCCESS, "received " + fileMeta.getLength() + " bytes"));
        }
    }

    static GmsConfig gmsConfig() throws IOException {
        GmsConfig config = new GmsConfig();
        config.address = HOST;
        config.port = freePort();
        // Must match the SocketDataTransfer(8) header the async service writes its reply with.
        config.headLen = 8;
        config.listenThreadsConfig = new ThreadPoolConfig();
        config.listenThreadsConfig.coreThreads = 1;
        config.listenThreadsConfig.maxThreads = 8;
        config.listenThreadsConfig.idleTime = 60;
        return config;
    }

    static String ask(int port, String text) throws IOException {
        GmsClient client = new GmsClient();
        // 2000 is the connect timeout and 5000 the receive timeout passed to GmsClient; the reply
        // is decoded as UTF-8, like the services encode it.
        client.connect(HOST, port, 2000);
        try {
            client.send(text);
            return client.receive(5000, "UTF-8");
        } finally {
            client.close();
        }
    }

    static Sfp request(String operation, File file) {
        Sfp sfp = Sfps.make();
        // The nanoTime suffix makes the ids of repeated requests differ, e.g. "PUT-123" and then
        // "PUT-456".
        sfp.getHead().setId(operation + "-" + System.nanoTime());
        sfp.getHead().setVersion("1");
        sfp.getRequest().setOperation(operation);
        // The type is FILE even for TEST; the handler factory only looks at it for PUT.
        sfp.getRequest().setType("FILE");
        if (null != file) {
            FileMeta fileMeta = new FileMeta();
            fileMeta.setName(file.getName());
            fileMeta.setLength(file.length());
            sfp.getRequest().getContents().addFile(fileMeta);
        }
        return sfp;
    }

    static Sfp exchange(int port, Sfp request, File file) throws IOException {
        SfpTransferDefault transfer = new SfpTransferDefault();
        transfer.open(HOST, port, 2000);
        try {
            // The order matters: the message goes first, then the raw file bytes, then the reply
            // is awaited on the same connection.
            transfer.sendSfpMessage(request);
            if (null != file) {
                transfer.sendFileData(file);
            }
            // 10000 is the wait for the reply, longer than the 2000 used to open the connection.
            return transfer.receiveResponse(10000);
        } finally {
            transfer.close();
        }
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port on loopback. The socket is closed at once, so
        // the port is only known to be free at the moment of the call.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST));
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    static void startOnThread(final GmsServer server) {
        new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        }).start();
    }

    static void awaitListening(int port) throws Exception {
        // Tries up to 101 times with 100 sleeps of 50 ms, about 5 s in all, then rethrows the last
        // connection error.
        for (int i = 0; ; i++) {
            try {
                // The probe connection is opened and closed at once, so each server also sees one
                // empty connection.
                new Socket(HOST, port).close();
                return;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
