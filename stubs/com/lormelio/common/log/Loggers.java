// Stand-in for the maker's common library (com.lormelio.common), which can't be had: only what gcf calls.
package com.lormelio.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具
 */
public class Loggers {

    /**
     * 获取以调用者类名命名的日志，调用方式：static Logger log = Loggers.get();
     */
    public static Logger get() {
        // [0] is this method, [1] the class initializer that calls it.
        return LoggerFactory.getLogger(new Throwable().getStackTrace()[1].getClassName());
    }
}
