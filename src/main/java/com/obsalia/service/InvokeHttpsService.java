/*
 * Sends one POST of a JSON string to a URL on a background thread and passes any non-null reply to
 * an IProcessServiceReturn callback on the UI thread. doInBackground turns any exception into a
 * null result. onPostExecute treats null as failure and shows a no-network toast only when the
 * device is offline, so the callback never receives null.
 */
package com.obsalia.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.application.TNetworkState;
import com.obsalia.utils.HttpsHelp;
import com.obsalia.utils.IProcessServiceReturn;
import com.obsalia.utils.ToastUtils;

public class InvokeHttpsService extends AsyncTask<String, Integer, String> {
	// 操作上下文
	Context activity;
	// 数据
	String json;
	// 访问地址
	String url;
	IProcessServiceReturn process;

	public InvokeHttpsService(Context AActivity, String AUrl,
			String AJsonObject, IProcessServiceReturn pro) {
		activity = AActivity;
		url = AUrl;
		json = AJsonObject;
		process = pro;
	};

	@Override
	protected String doInBackground(String... params) {
		// 接收返回来的字符串
		String stream = "";
		try {
			// The URL and body are joined with "?" only for this log line; the body itself is sent
			// as POST data.
			Log.i("infozzz", "请求url=======" + url + "?" + json);
			// 数据发送
			stream = HttpsHelp.sendPOSTRequestForInputStream(url, json.toString(), "UTF-8");
			Log.i("infozzz", "返回stream======" + stream);
			if (stream == null) {
				// 系统异常
				ToastUtils.ToastFailed(activity, "系统异常！");
			}
			Log.i("infozzz", "返回json-" + activity.toString() + stream);
		} catch (Exception e) {
			LogUtils.d("Exception-doinbackground" + stream);
			Log.i("infozzz", "getMessage" + e.getMessage());
			stream = null;
		}
		return stream;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Log.e("onPostExecute", "" + result);

		String res = result;
		// An exception thrown inside the callback is caught here and only logged.
		try {
			if (res == null) {
				if (!TNetworkState.isNetworkConnected(activity)) {
					// 无网络连接
					ToastUtils.ToastFailed(activity, "当前无网络连接");
				}
			} else {
				process.process(res);
			}
		} catch (Exception e) {
			Log.e("Exception onPostExecute", "" + res);
		}
	}

}
