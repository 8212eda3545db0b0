/*
 * Runs a server whose replies can come later. start builds a bounded thread pool from
 * listenThreadsConfig, binds the listener, then accepts on the calling thread and gives each
 * connection to an AsynSocketHandler, whose AsynMessageService answers on that socket. stop closes
 * the listener, so the blocked accept throws and start returns, then shuts the pool down; it needs
 * start to have run first.
 */
package com.lormelio.gcf.gms;

import com.lormelio.common.log.Loggers;
import com.lormelio.common.msg.Strings;
import com.lormelio.gcf.ThreadPoolConfig;
import com.lormelio.gcf.util.Communication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * 服务端Socket异步实现
 *
 */
public class GmsServerAsynImpl implements GmsServer {
    static Logger log = Loggers.get();

    GmsConfig gmsConfig;
    ExecutorService executorPools;
    ServerSocket serverSocket;
    AsynMessageServiceFactory asynMessageServiceFactory;
    boolean isRunning;

    /**
     * Leaves gmsConfig and the factory null, so start fails until they are set.
     */
    public GmsServerAsynImpl() {

    }

    public GmsServerAsynImpl(GmsConfig gmsConfig, AsynMessageServiceFactory asynMessageServiceFactory) {
        this.gmsConfig = gmsConfig;
        this.asynMessageServiceFactory = asynMessageServiceFactory;
    }

    /**
     * ThreadPoolExecutor throws IllegalArgumentException if coreThreads or idleTime is negative,
     * or maxThreads is zero or below coreThreads. Example: coreThreads 2 and maxThreads 4 let four
     * connections be handled at once, and a fifth arriving then is closed.
     */
    public void start() {
        log.info(String.format("[%s]正在启动...", "GMS服务"));
        //按监听任务线程池配置开启池
        ThreadPoolConfig listenThreadsConfig = gmsConfig.listenThreadsConfig;
        // idleTime is read as seconds. SynchronousQueue holds no tasks, so a connection arriving
        // while maxThreads handlers are busy makes execute throw RejectedExecutionException; that
        // connection is closed and accepting goes on.
        executorPools = new ThreadPoolExecutor(listenThreadsConfig.coreThreads, listenThreadsConfig.maxThreads, listenThreadsConfig.idleTime, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

        try {
            log.debug("GMS config address:" + gmsConfig.address);

            // With no address the listener binds every local interface with the default backlog;
            // with one it uses a fixed backlog of 50, so gmsConfig.backlog is not read here.
            if (Strings.isEmpty(gmsConfig.address)) {
                serverSocket = new ServerSocket(gmsConfig.port);
                log.debug(String.format("start listen port: %d on default", gmsConfig.port));
            } else {
                InetAddress inetAddress = InetAddress.getByName(gmsConfig.address);
                serverSocket = new ServerSocket(gmsConfig.port, 50, inetAddress);
                log.debug(String.format("start listen port: %d on address: %s", gmsConfig.port, gmsConfig.address));
            }

            isRunning = true;

            log.info(String.format("[%s]启动完毕", "GMS服务"));

            while (isRunning) {
                Socket socket = serverSocket.accept();

                log.debug(String.format("socket client connected: %s", socket.getRemoteSocketAddress()));

                try {
                    executorPools.execute(new AsynSocketHandler(socket, gmsConfig.headLen, asynMessageServiceFactory));
                } catch (RejectedExecutionException exp) {
                    log.error(String.format("all handler threads busy, connection closed: %s", socket.getRemoteSocketAddress()), exp);
                    Communication.close(socket);
                }
            }
        } catch (IOException exp) {
            // Reached when binding fails or accept throws, including after stop closes the
            // listener.
            log.error("创建服务端Socket异常", exp);
        }
    }

    public void stop() {
        try {
            serverSocket.close();
            // Handlers already running finish; no new ones are taken.
            executorPools.shutdown();
        } catch (IOException exp) {
            log.error("关闭服务端Socket异常", exp);
        }
    }
}
