/*
 * Holds the SDK version string in one shared static field.
 */
package com.solretix.android.wall;

class AdVersion {
	public static String version = "8.12.09.04";
}
