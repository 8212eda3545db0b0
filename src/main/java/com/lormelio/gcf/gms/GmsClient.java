/*
 * Client side of the framed socket protocol. A socket is attached with connect or setConnection,
 * then send and receive pass bytes or strings through a SocketDataTransfer that writes and reads
 * the length header, and close releases the socket. The header length must match the headLen the
 * server's handlers use. Strings are encoded and decoded as UTF-8 unless a charset is given.
 */
package com.lormelio.gcf.gms;

import com.lormelio.gcf.util.Communication;
import com.lormelio.gcf.util.SocketDataTransfer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 服务端 Socket 客户端Helper类
 *
 */
public class GmsClient {
    static String address = "127.0.0.1";

    static String CHARSET = "UTF-8";

    Socket socket;

    SocketDataTransfer dataTransfer;

    /**
     * Uses a header length of 8, the same default GmsSocketHandler uses.
     */
    public GmsClient() {
        this(8);
    }

    public GmsClient(int headLen) {
        dataTransfer = new SocketDataTransfer(headLen);
    }

    /**
     * Keeps the given socket only when it is non-null and connected, otherwise returns false and
     * the current socket stays; isConnected stays true after a socket is closed, so a closed
     * socket still passes.
     */
    public boolean setConnection(Socket socket) {
        if (null != socket && socket.isConnected()) {
            this.socket = socket;
            return true;
        }

        return false;
    }

    public Socket getConnection() {
        return this.socket;
    }

    public void connect(String address, int port) throws IOException {
        this.socket = new Socket(address, port);
    }

    /**
     * The timeout is in milliseconds and covers only the connect step, with 0 meaning no limit;
     * running past it throws SocketTimeoutException.
     */
    public void connect(String address, int port, int timeout) throws IOException {
        this.socket = new Socket();
        SocketAddress endpoint = new InetSocketAddress(address, port);
        this.socket.connect(endpoint, timeout);
    }

    public void close() {
        Communication.close(socket);
    }

    /**
     * 发送字节数据
     *
     * @param data
     * @throws IOException
     */
    public void send(byte[] data) throws IOException {
        dataTransfer.sendData(socket, data);
    }

    /**
     * 默认使用UTF-8字符编码发送数据
     *
     * @param message
     * @throws IOException
     */
    public void send(String message) throws IOException {
        this.send(message, CHARSET);
    }

    /**
     * An unknown charset name makes getBytes throw UnsupportedEncodingException, an IOException,
     * before anything is written.
     */
    public void send(String message, String charset) throws IOException {
        dataTransfer.sendData(socket, message.getBytes(charset));
    }

    /**
     * 默认使用UTF-8字符编码
     *
     * @throws IOException
     */
    public String receive() throws IOException {
        return receive(CHARSET);
    }

    /**
     * 获取字节数组数据
     *
     * @return
     * @throws IOException
     */
    public byte[] receiveData() throws IOException {
        return dataTransfer.receiveData(socket);
    }

    /**
     * 使用指定字符编码
     *
     * @throws IOException
     */
    public String receive(String charset) throws IOException {
        return new String(dataTransfer.receiveData(socket), charset);
    }

    public String receive(int timeout, String charset) throws IOException {
        // The timeout, in milliseconds, bounds this read only; a read that runs past it throws
        // SocketTimeoutException. The other receive calls use SocketDataTransfer's two minutes.
        return new String(dataTransfer.receiveData(socket, timeout), charset);
    }
}
