/*
 * Defines the log tag shared by the utility classes' Log calls.
 */
package com.beltetor.garbevel.util;

public class Constants {
	public final static String TAG = "GetJar SDK";
}
