/*
 * Runs a synchronous request-response server. start starts the SocketRecycler if one is set, binds
 * the listener with the configured backlog, and accepts on the calling thread, giving each
 * connection to a GmsSocketHandler on an unbounded cached pool. stop closes the listener, which
 * ends start through the accept exception, and shuts the pool down; the recycler is left running.
 */
package com.lormelio.gcf.gms;

import com.lormelio.common.log.Loggers;
import com.lormelio.common.msg.Strings;
import com.lormelio.gcf.util.SocketRecycler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

/**
 * 服务端Socket
 * <p>
 * connection socket的生命周期管理：
 * （1）同步响应模式下拥有自己管理socket的方式
 * （2）异步返回模式下，无法预知何时返回，需要外部提供一个socket的管理器，该管理器运作期间，不由本模块管理关闭socket问题
 *
 */
public class GmsServerImpl implements GmsServer {
    static Logger log = Loggers.get();

    GmsConfig gmsConfig;
    ExecutorService executorPools;
    ServerSocket serverSocket;
    MessageServiceFactory msgServiceFactory;
    SocketRecycler socketRecycler;

    boolean isRunning;

    /**
     * Leaves every field null; start needs at least gmsConfig and msgServiceFactory set.
     */
    public GmsServerImpl() {

    }

    /**
     * 异步配置，需要一个SocketRecycler接口实例的注入
     *
     * @param gmsConfig
     * @param socketRecycler
     * @param msgServiceFactory
     */
    public GmsServerImpl(GmsConfig gmsConfig, SocketRecycler socketRecycler, MessageServiceFactory msgServiceFactory) {
        this.gmsConfig = gmsConfig;
        this.socketRecycler = socketRecycler;
        this.msgServiceFactory = msgServiceFactory;
    }

    public void start() {
        log.info("[GMS]正在启动...");
        // Threads are made on demand with no upper limit, so each accepted connection starts or
        // reuses a thread at once; idle threads end after sixty seconds.
        executorPools = Executors.newCachedThreadPool();

        try {
            // The recycler is started before accepting so handlers can hand it sockets. A null
            // recycler is allowed, and then handlers close sockets after their exchange.
            if (null != socketRecycler && !socketRecycler.isRunning()) {
                socketRecycler.start();
            }

            log.debug("[GMS] config address:" + gmsConfig.address);
            if (Strings.isEmpty(gmsConfig.address)) {
                // A backlog of 0 or less makes ServerSocket use its own default.
                serverSocket = new ServerSocket(gmsConfig.port, gmsConfig.backlog);
                log.debug(String.format("[GMS] start listen {port: %d, backlog: %d} on default", gmsConfig.port, gmsConfig.backlog));
            } else {
                InetAddress inetAddress = InetAddress.getByName(gmsConfig.address);
                serverSocket = new ServerSocket(gmsConfig.port, gmsConfig.backlog, inetAddress);
                log.debug(String.format("[GMS] start listen {port: %d, backlog: %d} on address: %s", gmsConfig.port, gmsConfig.backlog, gmsConfig.address));
            }

            isRunning = true;

            log.info("[GMS]启动完毕");

            while (isRunning) {
                Socket socket = serverSocket.accept();

                log.debug(String.format("socket client connected: %s", socket.getRemoteSocketAddress()));
                // The handler constructor runs here on the accept thread, so
                // msgServiceFactory.getInstance is called once per connection before the task is
                // queued.
                executorPools.execute(new GmsSocketHandler(socket, gmsConfig.headLen, msgServiceFactory, socketRecycler));
            }
        } catch (IOException exp) {
            log.error("创建服务端Socket异常", exp);
        }
    }

    public void stop() {
        try {
            serverSocket.close();
            executorPools.shutdown();
        } catch (IOException exp) {
            log.error("关闭服务端Socket异常", exp);
        }
    }
}
