/*
 * GZIP-compresses a byte array and decompresses one back, so decode(transform(x)) returns x.
 */
package com.solretix.android.banner.utill;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of the encrypted request bodies and of the replies.
 */
public class ByteTransform {

	public static byte[] transform(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// Closing the GZIP stream writes its trailer, which is why the bytes are taken only after
		// close.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] decode(byte[] data) throws IOException {
		// Input that does not start with a GZIP header throws IOException from this constructor.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Reads 1 KB at a time until read returns -1.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
