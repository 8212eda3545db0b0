package com.lormelio.gcf.gms;

import java.io.IOException;
import java.net.Socket;

/**
 * 异步消息处理接口
 *
 */
public interface AsynMessageService {
    /**
     * 处理异步请求
     *
     * @param data
     * @param socket
     */
    public void call(byte[] data, Socket socket) throws IOException;
}
