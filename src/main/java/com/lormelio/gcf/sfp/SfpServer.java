package com.lormelio.gcf.sfp;

/**
 * SFP服务接口
 *
 */
public interface SfpServer {

	/**
	 * 启动
	 */
	public void start();
	
	/**
	 * 停止
	 */
	public void stop();
}
