/*
 * Holds a compile-time project switch, showNews, fixed at 0.
 */
package com.obtatec.aora.weather;

public class ProjectConfig {
	public static final int showNews =0;
}
