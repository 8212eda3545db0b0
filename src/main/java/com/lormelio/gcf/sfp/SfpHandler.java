package com.lormelio.gcf.sfp;

import com.lormelio.gcf.sfp.protocol.Sfp;

import java.net.Socket;

/**
 * SFP处理器接口
 *
 */
public interface SfpHandler {

	/**
	 * 执行
	 * 
	 * @param socket
	 *            套接字
	 * @param request
	 *            收报
	 * @throws Exception
	 */
	public void execute(Socket socket, Sfp request) throws Exception;
}
