/*
 * Serves one connection for GmsServerImpl. run reads a framed request, passes it to the
 * MessageService taken from the factory, writes the reply frame, reads a confirmation frame when
 * the service asks for one, and calls afterDone. The socket release sits in finally, so it also
 * happens when the service throws a runtime exception.
 */
package com.lormelio.gcf.gms;

import com.lormelio.common.log.Loggers;
import com.lormelio.gcf.util.Communication;
import com.lormelio.gcf.util.SocketDataTransfer;
import com.lormelio.gcf.util.SocketRecycler;

import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * 单个Socket处理任务类
 * <p>
 * 根据socket读取到数据长度信息，分配足够大的buffer 读取数据
 *
 */
class GmsSocketHandler implements Runnable {
    static Logger log = Loggers.get();

    Socket socket;
    static int buffSize = 1024;

    MessageService messageService;
    SocketDataTransfer dataTransfer;
    MessageServiceFactory msgServiceFactory;
    SocketRecycler socketRecycler;

    public GmsSocketHandler(Socket socket, MessageServiceFactory msgServiceFactory, SocketRecycler socketRecycler) {
        this(socket, 8, msgServiceFactory, socketRecycler);
    }

    /**
     * @param socket
     * @param headLen
     * @param msgServiceFactory
     * @param socketRecycler----如果是使用异步方式处理Socket，需要外部实现该接口来回收socket
     */
    public GmsSocketHandler(Socket socket, int headLen, MessageServiceFactory msgServiceFactory, SocketRecycler socketRecycler) {
        this.socket = socket;
        this.msgServiceFactory = msgServiceFactory;
        this.socketRecycler = socketRecycler;
        // The service is fetched once, at construction; a null service fails in run only when a
        // non-empty request arrives, and the socket is still released.
        this.messageService = msgServiceFactory.getInstance();
        this.dataTransfer = new SocketDataTransfer(headLen);
    }

    /**
     * Runs exactly one request and response exchange, then hands the socket to the recycler if
     * there is one, or else closes it.
     */
    public void run() {
        byte[] message = null;

        try {
            try {
                // A failed read is logged and leaves message null, so the service is never called.
                message = dataTransfer.receiveData(socket);
            } catch (IOException exp) {
                log.error("接收数据异常", exp);
            }

            // A zero-length request is treated like no request.
            if (null != message && message.length > 0) {
                try {
                    //返回参数表
                    Properties resParas = new Properties();
                    byte[] data = messageService.response(message, resParas);

                    // A null reply sends nothing, yet the confirmation step and afterDone still
                    // run.
                    if (null != data) {
                        dataTransfer.sendData(socket, data);
                    }

                    if (messageService.isConfirmRequest()) {
                        //接收主控端确认
                        byte[] confirmMsg = dataTransfer.receiveData(socket);
                        messageService.confirm(confirmMsg);
                    }

                    messageService.afterDone();
                } catch (IOException exp) {
                    // Any IOException from writing the reply, reading the confirmation or confirm
                    // lands here and skips afterDone.
                    log.error("回写数据异常", exp);
                }
            }
        } finally {
            message = null;
            // Clearing the service makes each handler usable for one run.
            messageService = null;

            if (null != socketRecycler) {
                socketRecycler.recycle(socket);
            } else {
                Communication.close(socket);
            }
        }
    }
}
