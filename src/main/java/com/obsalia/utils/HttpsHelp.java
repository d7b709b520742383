/*
 * Sends a form-encoded POST over HttpURLConnection and reads the whole reply. It blocks the
 * calling thread, lets network errors propagate, and disconnects on every path through finally.
 */
package com.obsalia.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpsHelp {

	/** POST 数据，返回应答文本；应答码不是200时返回null */
	public static String sendPOSTRequestForInputStream(String path, String body, String charset) throws Exception {
		byte[] data = body.getBytes(charset);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			// The body length is known up front, so it streams without buffering and
			// Content-Length is exact.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// Bytes are decoded only after all are read, so a multi-byte character split across
			// 1024-byte chunks stays intact.
			return bos.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
