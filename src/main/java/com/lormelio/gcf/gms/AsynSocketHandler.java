package com.lormelio.gcf.gms;

import com.lormelio.common.log.Loggers;
import com.lormelio.gcf.util.Communication;
import com.lormelio.gcf.util.SocketDataTransfer;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;

/**
 * 服务端异步Socket处理
 *
 */
public class AsynSocketHandler implements Runnable {
    static Logger log = Loggers.get();

    Socket socket;
    static int buffSize = 1024;

    AsynMessageService asyncMessageService;
    SocketDataTransfer dataTransfer;

    /**
     * Uses an eight-byte length header by default, matching GmsClient and GmsSocketHandler.
     */
    public AsynSocketHandler(Socket socket, AsynMessageServiceFactory factory) {
        this(socket, 8, factory);
    }

    public AsynSocketHandler(Socket socket, int headLen, AsynMessageServiceFactory factory) {
        this.socket = socket;
        this.asyncMessageService = factory.getInstance();
        this.dataTransfer = new SocketDataTransfer(headLen);
    }

    /**
     * Reads one framed message and hands it, with the still-open socket, to the service, which
     * then replies and closes. The socket is closed here only when no message reaches the service
     * or an IOException comes up.
     */
    public void run() {
        try {
            byte[] msgBytes = dataTransfer.receiveData(socket);
            // Null or empty payloads are dropped without calling the service.
            if (null != msgBytes && msgBytes.length > 0) {
                asyncMessageService.call(msgBytes, socket);
            } else {
                Communication.close(socket);
            }
        } catch (IOException exp) {
            log.error("接收数据异常", exp);
            Communication.close(socket);
        }
    }
}
