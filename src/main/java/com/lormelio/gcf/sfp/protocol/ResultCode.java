/*
 * String codes for Result. SUCCESS is 0000, each failure kind has its own multiple of a thousand,
 * and 9000 is for unknown errors. Since these are strings, they must be compared as strings.
 */
package com.lormelio.gcf.sfp.protocol;

public class ResultCode {

    /**
     * 成功
     */
    public static final String SUCCESS = "0000";

    /**
     * 输入输出异常
     */
    public static final String IO_EXCEPTION = "1000";

    /**
     * 网络异常
     */
    public static final String NET_EXCEPTION = "2000";

    /**
     * 调用异常
     */
    public static final String INVOCATION = "3000";

    /**
     * 任务执行异常
     */
    public static final String TASK_EXECUTION = "4000";

    /**
     * 参数异常
     */
    public static final String ARG_EXCEPTION = "5000";


    public static final String CHECK_EXCEPTION = "6000";
    /**
     * 未知异常
     */
    public static final String UNKNOWN_EXCEPTION = "9000";
}
