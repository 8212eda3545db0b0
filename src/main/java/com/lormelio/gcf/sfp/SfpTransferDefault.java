/*
 * Moves data over one socket for either side of a connection: open, open with a connect timeout,
 * or setConnection supplies the socket that every other method reads and writes. Messages go
 * through Communication, while file data moves in blocks of BLOCK_SIZE bytes, and sends pause
 * after each block when a speed limit is set. Receives write a known length either to a file under
 * a given directory or to a stream. The socket must be set before any send, receive or setTimeout.
 */
package com.lormelio.gcf.sfp;

import com.lormelio.common.log.Loggers;
import com.lormelio.gcf.sfp.protocol.Sfp;
import com.lormelio.gcf.util.Communication;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.slf4j.Logger;

/**
 * 数据传输(SFP)默认实现
 *
 */
public class SfpTransferDefault implements SfpTransfer {

	/**
	 * 日志
	 */
	protected static Logger log = Loggers.get();
	/**
	 * 默认传输块大小
	 */
	protected static int BLOCK_SIZE = 8192;
	/**
	 * 套接字
	 */
	protected Socket socket;
	/**
	 * 发出数据长度
	 */
	protected long sendoutLength;
	/**
	 * 是否显示进度条
	 */
	protected boolean isProgressOn;
	/**
	 * 速度限制
	 */
	protected int limitSpeed;
	/**
	 * 输入流
	 */
	protected InputStream is;
	/**
	 * 输出流
	 */
	protected OutputStream os;

	public SfpTransferDefault(){
		
	}
	
	public SfpTransferDefault(String byteDecoderName){
		// The name is not stored, since setByteDecoderName ignores it.
		setByteDecoderName(byteDecoderName);
	}
	
	@Override
	public void setByteDecoderName(String byteDecoderName){
		// NOTHING...
	}

	@Override
	public void sendFileData(String localFilePath) throws IOException {
		sendFileData(new File(localFilePath));
	}

	@Override
	public void sendFileData(File file) throws IOException {
		log.debug(String.format("send file[%s] data...", file.getAbsolutePath()));
		os = socket.getOutputStream();
		FileInputStream fis = null;
		byte[] buff = new byte[BLOCK_SIZE];
		try {
			// 创建文件输入流
			fis = new FileInputStream(file);
			// The byte count is taken from the file once, so the loop sends exactly that many
			// bytes in blocks, with a final block shrunk to what remains; for example, 20000 bytes
			// go as 8192, 8192 and 3616.
			long remain = file.length();
			int avalible = BLOCK_SIZE;
			int len = -1;
			// 读取文件数据并发送数据
			while (remain > 0) {
				if (remain < BLOCK_SIZE) {
					avalible = (int) remain;
				}
				len = fis.read(buff, 0, avalible);
                os.write(buff, 0, len);
                os.flush();
				remain -= len;
				waitInterval();
			}
		} finally {
			if (null != fis) fis.close();
		}
		log.debug(String.format("send file[%s] data over", file.getAbsolutePath()));
	}

	@Override
	public void sendFileData(byte[] fileData) throws IOException {
		os = socket.getOutputStream();
		// This overload sends everything in one write with no pacing, so the speed limit does not
		// apply to it.
		os.write(fileData);
		os.flush();
	}
	
	@Override
	public void sendFileData(InputStream ins, int length) throws IOException {
		log.debug(String.format("send inputstream {length:%d} data...", length));
		os = socket.getOutputStream();
		// 发送数据
		byte[] buff = new byte[BLOCK_SIZE];
		int avalible = BLOCK_SIZE;
		int len = -1;
		int remain = length;
		while(remain > 0){
			if(remain < BLOCK_SIZE){
				avalible = remain;
			}
			len = ins.read(buff, 0, avalible);
			if (len < 0) {
				// A stream shorter than length fails here; for example, length 10000 with the
				// stream ending after 8192 bytes reports 1808 bytes missing.
				throw new EOFException(String.format("inputstream ended %d bytes before length %d", remain, length));
			}
			os.write(buff, 0, len);
			os.flush();
			remain -= len;
			waitInterval();
		}
		log.debug(String.format("send inputstream {length:%d} data over", length));
	}
	
	protected long getInterval() {
		// Zero turns pacing off; a negative limit gives a negative interval, which waitInterval
		// also skips.
		if(limitSpeed == 0) return 0;
		// Blocks per second times the interval gives about limitSpeed bytes a second: 4096 gives
		// 0.5 blocks a second and 2000 ms, while 16384 gives 2 blocks and 500 ms.
		float buffersPerSecond = ((float)limitSpeed) / BLOCK_SIZE;
		return Math.round(1000 / buffersPerSecond);
	}

	/**
	 * Waits getInterval() after a block when a speed limit is set.
	 */
	protected void waitInterval() throws IOException {
		long interval = getInterval();
		// The full interval follows every block, even a short final one, and it adds to the
		// transfer time, so the real rate stays at or below the limit.
		if (interval > 0) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before turning the interruption into an IOException,
				// which the callers already declare.
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("speed limit wait interrupted");
			}
		}
	}

	@Override
	public void sendSfpMessage(Sfp sfp) throws IOException {
		String sfpMessage = sfp.toMsg();
		Communication.sendMessage(sfpMessage, socket);
		log.debug("response msg:\n" + sfpMessage);
	}
	
	@Override
	public void setLimitSpeed(int limitSpeed){
		this.limitSpeed = limitSpeed;
	}
	
	@Override
	public Sfp receiveResponse(int timeout) throws IOException {
		// timeout (milliseconds) bounds the read of the reply and stays set on the socket after
		// this call.
		String sfpMessage = Communication.readMessage(socket, timeout);
		Sfp sfp = new Sfp();
		sfp.fromMsg(sfpMessage);
		return sfp;
	}
	
	@Override
	public void receiveFileData(String localDir, String fileName, long length) throws IOException {
		log.debug(String.format("receive file {name: %s, length: %d} data...", localDir + File.separator + fileName, length));
		String fileOutputPath = localDir + File.separator + fileName;
		File outputFile = new File(fileOutputPath);
		File baseDir = new File(localDir + File.separator).getCanonicalFile();
		// Canonical paths resolve .. and symbolic links, so a name like ../x lands outside baseDir
		// and is refused before any socket read, while subdirectories of localDir are accepted.
		if (!isInsideDir(baseDir, outputFile.getCanonicalFile())) {
			throw new IOException(String.format("file name [%s] is outside of directory [%s]", fileName, localDir));
		}
		is = socket.getInputStream();
		FileOutputStream fos = null;
		// 接收文件数据
		byte[] buff = new byte[BLOCK_SIZE];
		long remain = length;
		int avalible = BLOCK_SIZE;
		int len = -1;
		try {
			fos = new FileOutputStream(outputFile);
			while (remain > 0) {
				if(log.isTraceEnabled()) log.trace("remain:" + remain);
				if (remain < BLOCK_SIZE) {
					avalible = (int) remain;
				}
				if(log.isTraceEnabled()) log.trace("avalible:" + avalible);
				// 读取数据
				len = is.read(buff, 0, avalible);
				if(log.isTraceEnabled()) log.trace("readlen:" + len);
				if (len < 0) {
					log.warn("read len < 0, filedata isnot whole");
					// An early end of stream keeps the partial file and returns normally; only the
					// warning shows that the data is short.
					break;
				}
				fos.write(buff, 0, len);
				fos.flush();
				remain -= len;
			}
		} catch (IOException e) {
			log.error("receive file data error", e);
			throw e;
		} finally {
			if (null != fos) fos.close();
		}
		log.debug(String.format("receive file[%s] data over", localDir + File.separator + fileName));
	}
	
	private static boolean isInsideDir(File baseDir, File file) {
		for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
			// The walk starts at the file's own parent, so a name that resolves to localDir itself
			// is refused; File.equals compares paths, which is why both sides are canonical.
			if (parent.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void receiveFileData(OutputStream os, long length) throws IOException {
		is = socket.getInputStream();
		// 接收文件数据
		byte[] buff = new byte[BLOCK_SIZE];
		long remain = length;
		int avalible = BLOCK_SIZE;
		int len = -1;
		try {
			while (remain > 0) {
				if(log.isTraceEnabled()) log.trace("remain:" + remain);
				if (remain < BLOCK_SIZE) {
					avalible = (int) remain;
				}
				if(log.isTraceEnabled()) log.trace("avalible:" + avalible);
				// 读取数据
				len = is.read(buff, 0, avalible);
				if(log.isTraceEnabled()) log.trace("readlen:" + len);
				if (len < 0) {
					log.warn("read len < 0, filedata isnot whole");
					break;
				}
				os.write(buff, 0, len);
				os.flush();
				remain -= len;
			}
		} catch (IOException e) {
			log.error("receive file data error", e);
			throw e;
		} finally {
			// The caller's stream is closed here on success, on short data and on error alike.
			if (null != os) os.close();
		}
	}

	@Override
	public Socket open(String address, int port) throws IOException {
		socket = new Socket(address, port);
		return socket;
	}

	@Override
    public Socket open(String address, int port, int timeout) throws IOException {
    	socket = new Socket();
    	SocketAddress endpoint = new InetSocketAddress(address, port);
		// The timeout bounds only the connect; reads stay untimed until setTimeout is called.
		socket.connect(endpoint, timeout);
    	return socket;
    }

	@Override
	public void close() {
		Communication.close(socket);
	}

	@Override
	public boolean checkConnection() {
		// This only tests that a socket was set, so a closed or broken socket still counts as
		// connected.
		if(null != socket){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setTimeout(int timeout) throws IOException {
		socket.setSoTimeout(timeout);
	}

	@Override
	public void setConnection(Socket socket) {
		this.socket = socket;
	}
}
