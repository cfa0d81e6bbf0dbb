/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.zenbeza.pangu;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zenbeza.pangu.permission.JPUSH_MESSAGE";
	}
}
