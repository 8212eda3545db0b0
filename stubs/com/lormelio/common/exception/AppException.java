// Stand-in for the maker's common library (com.lormelio.common), which can't be had: only what gcf calls.
package com.lormelio.common.exception;

/**
 * 应用异常，带格式参数的构造以 String.format 格式化消息
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AppException(String msg) {
        super(msg);
    }

    public AppException(String fmt, Object... args) {
        super(String.format(fmt, args));
    }

    public AppException(String msg, Throwable t) {
        super(msg, t);
    }

    public AppException(Throwable e, String fmt, Object... args) {
        super(String.format(fmt, args), e);
    }
}
