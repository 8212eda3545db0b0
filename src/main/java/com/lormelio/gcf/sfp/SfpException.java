/*
 * Carries SFP errors as an AppException; each constructor passes its message, format arguments or
 * cause unchanged to the matching parent constructor.
 */
package com.lormelio.gcf.sfp;

import com.lormelio.common.exception.AppException;

/**
 * SFP异常
 *
 */
public class SfpException extends AppException {

	private static final long serialVersionUID = 1L;

	public SfpException(String msg) {
		super(msg);
	}

	public SfpException(String fmt, Object... args) {
		super(fmt, args);
	}

	public SfpException(String msg, Throwable t) {
		super(msg, t);
	}

	public SfpException(Throwable e, String fmt, Object... args) {
		super(e, fmt, args);
	}
}
