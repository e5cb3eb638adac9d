/*
 * Retries download() until an attempt succeeds, the thread stops, or retryTimeMax attempts fail.
 * Each attempt resumes from the file already on disk and reports progress to the listener.
 * Problems also go to the Handler as message 4 (time-out), 9 (no folder) or 6 (short body).
 * onClose may run on another thread and aborts the request in flight.
 */
package com.base.downloadforpoint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.base.log.BaseLog;
import com.base.net.NetConfig;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one task's APK to its save path, resuming a partial file with a Range request, and
 * reports state (1 downloading, 6 complete, 8 error) and percent to its listener.
 */
public class MarketDownloadThread extends IMarketNet {

	public interface MarketDownloadListener extends IDownloadListener {
	}

	private Handler handler;
	private String method = "GET";
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * volatile because onClose reads it from another thread to abort the request that the download
	 * thread set.
	 */
	private volatile HttpRequestBase request;
	private HttpResponse response;

	public MarketDownloadThread(Context aContext, MarketDownloadTask aTask, Handler aHandler) {
		super(aContext);
		currentDown = aTask;
		handler = aHandler;
	}

	public void setDownloadListener(MarketDownloadListener aListener) {
		listener = aListener;
	}

	@Override
	public void setMethod(String aString) {
		method = aString;
	}

	@Override
	public void setHeader(String aName, String aValue) {
		headers.put(aName, aValue);
	}

	@Override
	public String getHeader(String NAME) {
		Header header = response == null ? null : response.getFirstHeader(NAME);
		return header == null ? null : header.getValue();
	}

	/** A read stalled longer than the time-out fails on its own (the connection's read time-out). */
	@Override
	protected void timeOut() {
		sendMessage(4);
	}

	/** Aborts the request, so that a read blocked on a stalled network ends at once. */
	@Override
	protected void onClose() {
		HttpRequestBase current = request;
		if (current != null) {
			current.abort();
		}
	}

	@Override
	protected void onStart() {
		isRunning = true;
		for (int i = 0; i < retryTimeMax && isRunning; i++) {
			try {
				download();
				break;
			} catch (IOException e) {
				BaseLog.print(e);
				// With retryTimeMax 3, attempts 0 to 2 run, and STATE_ERROR goes out only after
				// attempt 2 fails while still running, so a stop is never reported as an error.
				if (isRunning && i == retryTimeMax - 1 && listener != null) {
					listener.onStateChange(currentDown, MarketDownloadTask.STATE_ERROR);
				}
			}
		}
		closeTimeout();
	}

	private void download() throws IOException {
		File file = new File(currentDown.getSaveFilePath());
		File folder = file.getParentFile();
		// Failing to create the folder counts as a failed attempt and is retried like a network
		// error.
		if (!folder.exists() && !folder.mkdirs()) {
			sendMessage(9);
			throw new IOException("cannot create " + folder);
		}
		// A 300000-byte partial file sets the range start to 300000, which is sent below as
		// "bytes=300000-".
		setRange(file.exists() ? file.length() : 0);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), time_timeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), time_timeout);
		if (NetConfig.getNetMode(context).equals(NetConfig.WAP)) {
			String[] proxy = NetConfig.getProxyAndPort(context);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxy[0], Integer.parseInt(proxy[1])));
		}
		HttpRequestBase get = new HttpRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		get.setURI(URI.create(iURL));
		// Custom headers are applied before Range, so when resuming, the computed Range replaces
		// any Range given through setHeader.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			get.setHeader(header.getKey(), header.getValue());
		}
		if (iRangeStart > 0) {
			get.setHeader("Range", "bytes=" + iRangeStart + "-");
		}
		request = get;
		response = client.execute(get);
		int code = response.getStatusLine().getStatusCode();
		// A 200 means the whole body is coming, so the range start drops to 0 and the file is
		// overwritten rather than appended; any code other than 200 or 206 fails the attempt.
		if (code == HttpStatus.SC_OK) {
			iRangeStart = 0;
		} else if (code != HttpStatus.SC_PARTIAL_CONTENT) {
			throw new IOException("http " + code);
		}
		// Resuming from 300000 with a Content-Length of 700000 gives a total of 1000000, so
		// reading 200000 more bytes shows 50%.
		long total = iRangeStart + response.getEntity().getContentLength();
		long loaded = iRangeStart;
		// The listener must be set before the thread runs, because this call and the progress
		// calls use it without a null check.
		listener.onStateChange(currentDown, MarketDownloadTask.STATE_START);
		InputStream in = response.getEntity().getContent();
		FileOutputStream out = new FileOutputStream(file, iRangeStart > 0);
		try {
			byte[] buffer = new byte[MarketDownloadTask.BUFF_SIZE];
			int read;
			// isRunning is checked after each read, so a stop drops at most the buffer just read
			// and leaves the partial file for a later resume.
			while ((read = in.read(buffer)) != -1 && isRunning) {
				time = System.currentTimeMillis();
				out.write(buffer, 0, read);
				loaded += read;
				if (total > 0) {
					listener.onPercentChange(currentDown, (int) (loaded * 100 / total));
				}
			}
		} finally {
			out.close();
			in.close();
			client.getConnectionManager().shutdown();
		}
		if (!isRunning) {
			return;
		}
		// A body shorter than announced fails the attempt, and the retry resumes from the now
		// longer file.
		if (total > 0 && loaded != total) {
			sendMessage(6);
			throw new IOException("size " + loaded + " of " + total);
		}
		listener.onStateChange(currentDown, MarketDownloadTask.STATE_DOWNLOAD_COMPELTE);
	}

	/**
	 * The handler must be non-null; the bundle carries the task's package name under
	 * DATA_KEY_LIST_POSITION so the receiver can find the task.
	 */
	private void sendMessage(int aWhat) {
		Message msg = handler.obtainMessage(aWhat);
		Bundle bundle = new Bundle();
		bundle.putString(MarketDownloadManager.DATA_KEY_LIST_POSITION, currentDown.getPackageName());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
