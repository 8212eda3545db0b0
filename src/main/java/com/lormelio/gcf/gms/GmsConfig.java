/*
 * Server settings: address and port bind the listener, backlog sizes GmsServerImpl's queue,
 * headLen sets framing, and listenThreadsConfig sizes GmsServerAsynImpl's pool.
 */
package com.lormelio.gcf.gms;

import com.lormelio.gcf.ThreadPoolConfig;

/**
 * GMS配置
 */
public class GmsConfig {
    public String address;
    public int port;
    public int backlog;
    public int headLen;
    /**是否使用异步返回模式*/
    public boolean isAysn;
    /**监听任务线程池参数配置*/
    public ThreadPoolConfig listenThreadsConfig;
    /**
     * 是否使用线程池
     */
    public boolean hasPool;
    /**
     * 池化线程参数配置
     */
    public ThreadPoolConfig workThreadsConfig;
}
