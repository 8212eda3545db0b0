package com.lormelio.gcf.sfp;

import com.lormelio.gcf.ThreadPoolConfig;

/**
 * SFP服务器配置
 *
 */
public class SfpConfig {

	/**
	 * IP地址(为空表示所有IP地址)
	 */
	public String address;
	/**
	 * 端口
	 */
	public int port;
	/**
	 * 请求队列最大等待数
	 */
	public int backlog;

	/**
	 * 监听线程池配置
	 */
	public ThreadPoolConfig listenThreadsConfig;
	
	/**
	 * 工作线程池配置
	 */
	public ThreadPoolConfig workThreadsConfig;
}
