package com.lormelio.gcf.gms;

import java.io.IOException;
import java.util.Properties;

/**
 * 服务器，控制，请求
 *
 * 处理接收的字节请求数据，并将结果以字节形式返回
 *
 */
public interface MessageService {
    /**
     * 执行业务处理
     *
     * @param data
     * @return
     */
    public byte[] response(byte[] data, Properties resParas) throws IOException;

    /**
     * 确认，接收方在接收并处理该命令后发出确认请求，
     * 如果isConfirmRequest()=true则触发此方法
     */
    public void confirm(byte[] data) throws IOException;

    /**
     * 处理完响应命令，消息处理器处理一些善后工作
     */
    public void afterDone();

    /**
     * 在处理完成后是否需要请求发起方再次确认
     * true：接收方处理完响应后阻塞，等待请求发起方的确认请求
     * false：使用默认配置，阻塞立即结束
     *
     * @return
     */
    public boolean isConfirmRequest();

}
