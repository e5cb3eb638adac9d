/*
 * Runnable with an empty run that holds cancel and batch-end flags and an id parsed from its app
 * id (null gives 0).
 */
package com.obtatec.aora.weather.integral;

public class RequestTask implements Runnable {
	public boolean isCancel = false;
	public boolean isBatchEnd = false;
	public int softId = -1;
	
	public RequestTask(String appId){
		softId = Integer.parseInt(null == appId ? "0" : appId);
	}

	public void run() {
		
	}

}
