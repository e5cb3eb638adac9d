package com.base.downloadforpoint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.base.log.BaseLog;
import com.base.net.NetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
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
	private HttpURLConnection connection;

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
		return connection == null ? null : connection.getHeaderField(NAME);
	}

	/** A read stalled longer than the time-out fails on its own (the connection's read time-out). */
	@Override
	protected void timeOut() {
		sendMessage(4);
	}

	/** The download loop stops at its next chunk once isRunning is false. */
	@Override
	protected void onClose() {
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
				if (isRunning && i == retryTimeMax - 1 && listener != null) {
					listener.onStateChange(currentDown, 8);
				}
			}
		}
		closeTimeout();
	}

	private void download() throws IOException {
		File file = new File(currentDown.getSaveFilePath());
		File folder = file.getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			sendMessage(9);
			throw new IOException("cannot create " + folder);
		}
		setRange(file.exists() ? file.length() : 0);
		URL url = new URL(iURL);
		if (NetConfig.getNetMode(context).equals("WAP")) {
			String[] proxy = NetConfig.getProxyAndPort(context);
			connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1]))));
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setConnectTimeout(time_timeout);
		connection.setReadTimeout(time_timeout);
		connection.setRequestMethod(method);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (iRangeStart > 0) {
			connection.setRequestProperty("Range", "bytes=" + iRangeStart + "-");
		}
		int code = connection.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			iRangeStart = 0;
		} else if (code != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("http " + code);
		}
		long total = iRangeStart + connection.getContentLength();
		long loaded = iRangeStart;
		listener.onStateChange(currentDown, 1);
		InputStream in = connection.getInputStream();
		FileOutputStream out = new FileOutputStream(file, iRangeStart > 0);
		try {
			byte[] buffer = new byte[MarketDownloadTask.BUFF_SIZE];
			int read;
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
		}
		if (!isRunning) {
			return;
		}
		if (total > 0 && loaded != total) {
			sendMessage(6);
			throw new IOException("size " + loaded + " of " + total);
		}
		listener.onStateChange(currentDown, 6);
	}

	private void sendMessage(int aWhat) {
		Message msg = handler.obtainMessage(aWhat);
		Bundle bundle = new Bundle();
		bundle.putString(MarketDownloadManager.DATA_KEY_LIST_POSITION, currentDown.getPackageName());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
