/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package com.rensara.ttwyen;

final public class Manifest {
	final public static class permission {
		final public static String MIPUSH_RECEIVE = "com.rensara.ttwyen.permission.MIPUSH_RECEIVE";
	}
}
