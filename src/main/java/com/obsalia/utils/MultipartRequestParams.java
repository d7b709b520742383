/*
 * Collects named file parts in insertion order for MultipartRequest, which reads fileParams
 * directly from the same package to write the body. toString gives a short text summary naming
 * each field, file and byte count.
 */
package com.obsalia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** MultipartRequest 的文件参数；流在 put 时读入内存，重试时可再次发送 */
public class MultipartRequestParams {

	static class FilePart {
		String fileName;
		byte[] data;
	}

	Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

	/**
	 * Closes the stream itself after a full read; a second put with the same key replaces the
	 * earlier part but keeps its original place in the map.
	 */
	public void put(String key, InputStream in, String fileName) {
		FilePart part = new FilePart();
		part.fileName = fileName;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			part.data = bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		fileParams.put(key, part);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(e.getKey()).append("=FILE(").append(e.getValue().fileName)
					.append(", ").append(e.getValue().data.length).append(" bytes)");
		}
		return sb.toString();
	}
}
