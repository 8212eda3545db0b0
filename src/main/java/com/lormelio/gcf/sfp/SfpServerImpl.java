/*
 * Runs the SFP listener. start spawns a thread that starts the socket recycler if it is not
 * running, binds a server socket from SfpConfig, and hands each accepted connection to an
 * SfpSocketHandler on a cached thread pool. stop closes the server socket, which ends the accept
 * loop, then shuts the pool down. Binding must have finished before stop, because both fields are
 * set only in the listener thread.
 */
package com.lormelio.gcf.sfp;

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
 * SFP默认实现
 *
 */
public class SfpServerImpl implements SfpServer {

	/**
	 * 日志
	 */
	static Logger log = Loggers.get();
	/**
	 * SFP配置
	 */
	SfpConfig sfpConfig;
	/**
	 * 工作线程池
	 */
	ExecutorService executors;
	/**
	 * 服务端套接字
	 */
	ServerSocket serverSocket;
	/**
	 * Sfp处理工厂
	 */
	SfpHandlerFactory sfpHandlerFactory;
	/**
	 * 回收者
	 */
	SocketRecycler socketRecycler;
	/**
	 * 是否运行
	 */
	boolean isRunning;
	
	public SfpServerImpl(){
		
	}

	public SfpServerImpl(SfpConfig sfpConfig, SocketRecycler socketRecycler, SfpHandlerFactory sfpHandlerFactory) {
		this.sfpConfig = sfpConfig;
		this.socketRecycler = socketRecycler;
		this.sfpHandlerFactory = sfpHandlerFactory;
	}

	@Override
	public void start() {
		log.info("[SFP]正在启动...");
		new Thread(new Runnable(){
			@Override
			public void run(){
				// The cached pool adds a thread for each connection being handled and reuses idle
				// ones.
				executors = Executors.newCachedThreadPool();
				try {
					if(null != socketRecycler && !socketRecycler.isRunning()){
						socketRecycler.start();
					}
					log.debug("[SFP] config address:" + sfpConfig.address);
					// 地址为空时监听所有网卡地址
					if(Strings.isEmpty(sfpConfig.address)){
						serverSocket = new ServerSocket(sfpConfig.port, sfpConfig.backlog);
						log.debug(String.format("[SFP] start listen {port: %d, backlog: %d} on default", sfpConfig.port, sfpConfig.backlog));
					} else{
						InetAddress inetAddress = InetAddress.getByName(sfpConfig.address);
						serverSocket = new ServerSocket(sfpConfig.port, sfpConfig.backlog, inetAddress);
						log.debug(String.format("[SFP] start listen {port: %d, backlog: %d} on address: %s", sfpConfig.port, sfpConfig.backlog, sfpConfig.address));
					}
					// The loop leaves only through the catch below: once stop closes the socket,
					// accept throws an IOException, which is logged. A bind failure lands in the
					// same catch.
					isRunning = true;
					log.info("[SFP]启动完毕");
					while(isRunning){
						Socket socket = serverSocket.accept();
						executors.execute(new SfpSocketHandler(socket, sfpHandlerFactory, socketRecycler));
					}
				} catch (IOException e) {
					log.error("ServerSocket Listen Exception", e);
				}
			}
		}).start();
	}

	@Override
	public void stop() {
		try {
			// Closing first unblocks accept; shutdown then lets running handlers finish but takes
			// no new work.
			serverSocket.close();
			executors.shutdown();
		} catch (IOException e) {
			log.error("关闭服务端Socket异常", e);
		}
	}
}
