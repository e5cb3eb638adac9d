/*
 * Abstract base for a network worker thread. run() marks it connecting, clears the last-data
 * stamp, swaps any old TimeOut watchdog for a new one when time_timeout is positive, then hands
 * off to the subclass's onStart(). URL, range, headers, output stream and retry count are set
 * through setters before the thread starts. close() stops the watchdog and clears URL, timeout and
 * retry count before onClose(), and cancel() sets isPause first.
 */
package com.base.downloadforpoint;

import android.content.Context;

import com.base.datacollect.IDataCollect;
import com.base.log.BaseLog;

import java.io.OutputStream;

public abstract class IMarketNet extends Thread {
	final public static int STATE_FREE = 0;
	
	final public static int STATE_CONNECTING = 1;
	
	final public static int RESULT_SUCCESS_CONNECT = 202;
	
	final public static int RESULT_ERR_CONNECT_TIMEOUT = 500;
	
	final public static int RESULT_ERR_CONNECT_FIALD = 501;
	
	final public static int RESULT_ERR_CONNECT_CANCEL = 504;
	
	final public static int RESULT_ERR_NO_NETWORK = 503;
	
	protected Context context;

	protected int state = 0;
	
	protected volatile boolean isRunning = false;
	
	protected boolean isPause = false;

	protected int time_timeout = 90 * 1000;

	protected String iURL;

	protected OutputStream iOutBuffer;

	protected IDataCollect iDataCollect;
	
	protected TimeOut iTimeout;
	
	/**
	 * Stamp the watchdog measures against; run() resets it to 0, and while it stays 0 the watchdog
	 * never fires.
	 */
	protected long time;
	
	/**
	 * A value of -1 in either bound means unset; setRange(aBegin) leaves the end at -1.
	 */
	long iRangeStart = -1;

	protected long iRangeEnd = -1;

	protected int retryTimeMax = 3;
	
	protected Object lock = new Object();
	
	protected int iWriteBuffSize = 64 * 1024;
	
	protected MarketDownloadThread.MarketDownloadListener listener;
	
	protected MarketDownloadTask currentDown;

	public IMarketNet(Context aContext) {
		context = aContext;
	}

	public final void setDataCollect(IDataCollect aDataCollect) {
		iDataCollect = aDataCollect;
	}

	public final void setOutputBuffer(OutputStream aOut) {
		iOutBuffer = aOut;
	}

	public final void setWriteBuffSize(int aSize) {
		iWriteBuffSize = aSize;
	}

	public abstract void setMethod(String aString);

	public abstract void setHeader(String aName, String aValue);

	public final void setRetryTime(int aTimes) {
		retryTimeMax = aTimes;
	}

	public final void run() {
		state = STATE_CONNECTING;
		time=0;
		if (iTimeout!=null) {
			iTimeout.setActive(false);
		}
		iTimeout=null;
		if(time_timeout>0){
			iTimeout = new TimeOut();
			iTimeout.start();
		}
		onStart();
	}

	protected abstract void timeOut();

	protected final void closeTimeout() {
		if (iTimeout != null)
			iTimeout.setActive(false);
		iTimeout = null;
	}

	protected abstract void onStart();

	public final void close() {
		closeTimeout();
		isRunning = false;
		state = STATE_FREE;
		iURL=null;
		// With the timeout zeroed, a later run() on this object starts no watchdog, because run()
		// creates one only when time_timeout is positive.
		time_timeout=0;
		retryTimeMax=0;
		onClose();
	}

	protected abstract void onClose();

	public void cancel() {
		isPause=true;
		close();
		
	}

	public abstract String getHeader(String NAME);
	
	public void removeDownloadListener(){
		if(listener != null){
			listener = null;
		}
	}
	
	public void setURL(String aURL) {
		iURL = aURL;
	}

	public void setTimeOut(int aTimeOut) {
		time_timeout = aTimeOut;
	}

	public void setRange(long aBegin) {
		setRange(aBegin, -1);
	}

	public void setRange(long aBegin, long aEnd) {
		iRangeStart = aBegin;
		iRangeEnd = aEnd;
	}
	
	/**
	 * Polls every 10 seconds, so expiry is noticed up to 10 s late: with the 90 000 ms default,
	 * timeOut() runs between 90 and 100 s after the last stamp, and only once because the loop
	 * then breaks.
	 */
	public class TimeOut extends Thread {
		private boolean isActive = true;

		public TimeOut() {

		}

		@Override
		public void run() {

			try {
				while (isActive) {
					BaseLog.print("nodatatime="+ (System.currentTimeMillis() - time));
					if (time > 0
							&& System.currentTimeMillis() - time > time_timeout) {
						timeOut();
						break;
					}
					sleep(10 * 1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setActive(boolean aValue) {
			isActive = aValue;
		}
	}

}
