package com.lormelio.gcf.sfp;

import com.lormelio.gcf.sfp.protocol.Sfp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据传输SFP接口
 *
 */
public interface SfpTransfer extends Transfer {

	/**
	 * 设置字节码解码器名称
	 * 
	 * @param byteDecoderName
	 */
	public void setByteDecoderName(String byteDecoderName);
	
	/**
	 * 发送SFP报文
	 * 
	 * @param sfp
	 *            SFP报文
	 * @throws IOException
	 */
	void sendSfpMessage(Sfp sfp) throws IOException;
	
	/**
	 * 发送文件数据
	 * 
	 * @param localFilePath
	 *            本地文件绝对路径
	 * @throws IOException
	 */
	void sendFileData(String localFilePath) throws IOException;

	/**
	 * 发送文件数据
	 * 
	 * @param fileData
	 *            文件数据
	 * @throws IOException
	 */
	void sendFileData(byte[] fileData) throws IOException;

	/**
	 * 发送文件数据
	 * 
	 * @param file
	 *            文件
	 * @throws IOException
	 */
	void sendFileData(File file) throws IOException;
	
	/**
	 * 发送文件数据
	 * 
	 * @param ins
	 *            文件输入流
	 * @param length
	 *            文件流长度
	 * @throws IOException
	 */
	void sendFileData(InputStream ins, int length) throws IOException;

	/**
	 * 设置传输速率
	 * 
	 * @param limitSpeed
	 *            速率
	 */
	void setLimitSpeed(int limitSpeed);

	/**
	 * 接收应答
	 * 
	 * @param timeout
	 *            超时时间
	 * @return SFP报文
	 * @throws IOException
	 */
	Sfp receiveResponse(int timeout) throws IOException;
	
	/**
	 * 接收文件数据
	 * 
	 * @param localDir
	 *            本地存储目录
	 * @param fileName
	 *            文件名
	 * @param length
	 *            文件长度
	 * @throws IOException
	 */
	void receiveFileData(String localDir, String fileName, long length) throws IOException;
	
	/**
	 * 接收文件数据
	 * 
	 * @param os
	 *            输出流
	 * @param length
	 *            文件长度
	 * @throws IOException
	 */
	void receiveFileData(OutputStream os, long length) throws IOException;
}
