/*
 * Carries transfer errors as an AppException; the formatting constructors build the message with
 * String.format here, so the parent receives only finished text.
 */
package com.lormelio.gcf.sfp;

import com.lormelio.common.exception.AppException;

/**
 * 数据传输异常
 */
public class TransferException extends AppException {
	private static final long serialVersionUID = -8734234359277686310L;

	public TransferException(String msg) {
		super(msg);
	}

	public TransferException(String fmt, Object... args) {
		super(String.format(fmt, args));
	}

	public TransferException(String msg, Throwable e) {
		super(msg, e);
	}

	public TransferException(Throwable e, String fmt, Object... args) {
		super(String.format(fmt, args), e);
	}
}
