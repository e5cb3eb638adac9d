/*
 * Plain holder for program settings: auto-refresh flag, refresh frequency and unit.
 */
package com.obtatec.aora.weather;

/**
 * To store program settings.
 * 
 */
public class Settings {
	/**
	 * Indicates whether the data should be automatically refreshed
	 */
	public boolean autoRefresh;
	/**
	 * Data refresh frequency.
	 */
	public long frequency;
	public String unit;
}
