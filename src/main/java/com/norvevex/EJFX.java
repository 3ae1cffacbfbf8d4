/*
 * Unchecked exception with the usual four constructors, so failures can be wrapped without
 * declaring them.
 */
package com.norvevex;

public class EJFX extends RuntimeException  {
	private static final long serialVersionUID = 3291988492083967619L;

	public EJFX() {
	}

	public EJFX(String msg) {
		super(msg);
	}

	public EJFX(Throwable cause) {
		super(cause);
	}

	public EJFX(String msg, Throwable cause) {
		super(msg, cause);
	}
}
