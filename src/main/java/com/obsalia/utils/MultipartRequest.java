/*
 * Builds a Volley request that posts the file parts collected in MultipartRequestParams as
 * multipart/form-data. Volley asks getBodyContentType and getBody for what to send, then
 * parseNetworkResponse builds the result and deliverResponse passes it to the listener. The same
 * BOUNDARY goes into the header and into every separator, so the two must always stay in step.
 */
package com.obsalia.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/** 以 multipart/form-data 上传文件，应答按UTF-8文本交给 listener */
public class MultipartRequest extends Request<String> {

	/**
	 * The server splits the body on this text, so it must not appear inside any file's bytes.
	 */
	private static final String BOUNDARY = "----ObsaliaFormBoundary7d4a6d158c9";
	private final MultipartRequestParams params;
	private final Response.Listener<String> listener;

	public MultipartRequest(int method, String url, MultipartRequestParams params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Parts go out in the LinkedHashMap's insertion order, each as a boundary line,
			// headers, a blank line, the raw bytes and a CRLF.
			for (Map.Entry<String, MultipartRequestParams.FilePart> e : params.fileParams.entrySet()) {
				bos.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().fileName + "\"\r\n"
						+ "Content-Type: " + contentType(e.getValue().fileName) + "\r\n\r\n").getBytes("UTF-8"));
				bos.write(e.getValue().data);
				bos.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends with two dashes; with no parts the body is just this
			// line.
			bos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * "photo.jpg" gives image/jpeg, while an unknown or missing extension falls back to
	 * application/octet-stream.
	 */
	private static String contentType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
