/*
 * Declares the native entry point that passes payment results into the game.
 */
package com.alnebex.platform.api;

public class CBGameJniCallback
{
	/**
	 * Implemented by the game's native library, which Zuma loads.
	 */
	public static native void nativePayCallback(int code, String msg);
}
