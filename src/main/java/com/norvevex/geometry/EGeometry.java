/*
 * Exception type for the geometry package; each constructor passes its message and cause straight
 * to EJFX.
 */
package com.norvevex.geometry;

import com.norvevex.EJFX;

public class EGeometry extends EJFX {
	private static final long serialVersionUID = 1675920871342762880L;

	public EGeometry() {
		super();
	}

	public EGeometry(String message, Throwable cause) {
		super(message, cause);
	}

	public EGeometry(String message) {
		super(message);
	}

	public EGeometry(Throwable cause) {
		super(cause);
	}
}
