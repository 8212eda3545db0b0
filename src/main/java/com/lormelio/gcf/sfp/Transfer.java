package com.lormelio.gcf.sfp;

import java.io.IOException;
import java.net.Socket;

/**
 * 数据传输
 *
 */
public interface Transfer {

	/**
	 * 打开套接字
	 * 
	 * @param address
	 *            IP地址
	 * @param port
	 *            端口
	 * @return 套接字
	 * @throws IOException
	 */
	Socket open(String address, int port) throws IOException;

	/**
	 * 打开套接字
	 * 
	 * @param address
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 * @param timeout
	 *            连接超时时间(毫秒)
	 * @return 套接字
	 * @throws IOException
	 */
	Socket open(String address, int port, int timeout) throws IOException;

	/**
	 * 关闭套接字
	 */
	void close();

	/**
	 * 设置连接
	 * 
	 * @param socket
	 *            套接字
	 */
	void setConnection(Socket socket);

	/**
	 * 检测连接
	 * 
	 * @return 成功 返回true 失败 返回false
	 */
	boolean checkConnection();

	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 *            超时时间(毫秒)
	 * @throws IOException
	 */
	void setTimeout(int timeout) throws IOException;
}
