package com.base.datacollect;

/**
 * Returns the collected values formatted for sending. The result may be null.
 */
public interface IDataCollect {

	public String getParam();
}
