// A stand-in of xUtils 2's HttpUtils, written from the app's calls: a real download over HttpURLConnection
// on a background thread, with the callbacks posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams the URL to the target file on a new thread per call and posts progress, success or
 * failure to the main thread. It returns nothing, unlike xUtils, whose download returns an
 * HttpHandler through which the caller can cancel the request.
 */
public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** autoResume: go on from a partly downloaded target. autoRename is not done: the file stays at target. */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					long done = autoResume && file.isFile() ? file.length() : 0;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int code = conn.getResponseCode();
					if (code == 416) {
						fail(new HttpException(code + " " + conn.getResponseMessage()), "maybe the file has downloaded completely");
						return;
					}
					if (code >= 300) {
						fail(new HttpException(code + " " + conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					if (code != 206) {
						done = 0;
					}
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : done + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					try {
						byte[] buf = new byte[8192];
						long last = 0;
						for (int n; (n = in.read(buf)) != -1; ) {
							out.write(buf, 0, n);
							done += n;
							if (done == total || System.currentTimeMillis() - last >= 200) {
								last = System.currentTimeMillis();
								loading(total, done);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (Exception e) {
					fail(new HttpException(e), e.toString());
				}
			}

			private void loading(final long total, final long current) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, current, false);
					}
				});
			}

			private void fail(final HttpException error, final String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, msg);
					}
				});
			}
		}).start();
	}
}
