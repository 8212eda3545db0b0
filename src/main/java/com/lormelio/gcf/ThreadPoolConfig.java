package com.lormelio.gcf;

/**
 * 池化线程参数配置
 *
 */
public class ThreadPoolConfig {
    /**核心线程数*/
    public int coreThreads;
    /**最大线程数*/
    public int maxThreads;
    /**静默时间,单位：秒*/
    public int idleTime;
}
