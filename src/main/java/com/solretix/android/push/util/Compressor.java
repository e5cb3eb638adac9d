package com.solretix.android.push.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP packing of the ad server's request and answer bodies.
 */
public class Compressor {

	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			gzip.close();
		} catch (IOException e) {
			// writes to memory only
		}
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		return PushHelper.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
	}
}
