/*
 * Handles JPush broadcasts: for a custom message, the "type" field of the JSON payload picks the
 * action, and an opened notification relaunches MainActivity. Type "1" fetches an image on a new
 * thread and saves its URL with a start and end time in the "mdata1" preferences. Type "2" posts a
 * local notification with the "info" text, and type "3" saves an update package's URL, info and
 * code in the same preferences. Other type values are ignored, as are actions other than these
 * two.
 */
package com.obsalia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.obsalia.cyb.MainActivity;
import com.obsalia.cyb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String ACTION_IN = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			
			//处理自定义推送数据
			try {
				JSONObject json = new JSONObject(ACTION_IN);
				String type = json.getString("type");
				if(type.equals("1")){
					final String imgurl = json.getString("imgurl");
					final Context app = context.getApplicationContext();
					// The message is JSON; the picture it names is fetched off the main thread.
					new Thread() {
						public void run() {
							copy(app, imgurl);
						}
					}.start();
					// The fetch thread is already running, so if startTime or endTime is missing,
					// the JSONException skips saving all three values while the image is still
					// downloaded.
					String startTime = json.getString("startTime");
					String endTime = json.getString("endTime");

					SharedPreferences msettings = context.getSharedPreferences("mdata1", Context.MODE_PRIVATE);
					SharedPreferences.Editor meditor = msettings.edit();
					meditor.putString("img", imgurl);
					meditor.putString("startTime", startTime);
					meditor.putString("endTime", endTime);
					meditor.commit();
					
				}else if(type.equals("2")){
					String info = json.getString("info");
			    	NotificationCompat.Builder mBuilder =
			    		    new NotificationCompat.Builder(context)
			    		    .setSmallIcon(R.drawable.cyb_red)
			    		    .setContentTitle("储油宝")
			    		    .setContentText(info)
			    		    .setAutoCancel(false);
			    	// 点击通知后打开主界面
					Intent resultIntent = new Intent(context, MainActivity.class);
					// Request code 110 with FLAG_CANCEL_CURRENT replaces any earlier pending
					// intent of this kind, and the fixed id 1 makes each new type 2 notification
					// replace the last.
					PendingIntent p= PendingIntent.getActivities(context, 110, new Intent[]{resultIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
					mBuilder.setContentIntent(p);
					NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = mBuilder.build();
					mNotificationManager.notify(1, notification);
				}else if(type.equals("3")){
					String apkurl = json.getString("apkurl");
					String apkinfo = json.getString("apkinfo");
					String apkcode = json.getString("apkcode");
					
					SharedPreferences msettings = context.getSharedPreferences("mdata1", Context.MODE_PRIVATE);
					SharedPreferences.Editor meditor = msettings.edit();
					meditor.putString("apkurl", apkurl);
					meditor.putString("apkinfo", apkinfo);
					meditor.putString("apkcode", apkcode);
					meditor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MainActivity.class);  //自定义打开的界面
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This second call overwrites the flags from the first, leaving NEW_TASK, which is
            // required to start an activity from a receiver, plus CLEAR_TOP.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
                
		}
		
	}

	private void  copy(Context context, String url){
        try {
			URL desUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) desUrl.openConnection();
			conn.setConnectTimeout(6 * 1000);
			if (conn.getResponseCode() != 200)
				throw new RuntimeException("请求url失败");
			InputStream inSream = conn.getInputStream();
			// 得到图片的二进制数据，以二进制封装得到数据，具有通用性  
			File f = new File(Environment.getExternalStoragePublicDirectory(
   	                Environment.DIRECTORY_DOWNLOADS), System.currentTimeMillis() + ".png");
			readAsFile(inSream, f);
			
			Bitmap bitmap = BitmapFactory.decodeStream(desUrl.openStream());  
			FileOutputStream out = context.openFileOutput(url.replace("/", ""), Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG,100, out);
        } catch (Exception e) {
        	e.printStackTrace();
        }  
	}
	/**
	 * 读取流
	 * @param inSream 输入流
	 * @param file  输出文件
	 * @throws Exception
	 */
	public static void readAsFile(InputStream inSream, File file) throws Exception{
	    // Copies in 1024-byte chunks until read returns -1, then closes the output stream and the
	    // input stream.
	    FileOutputStream outStream = new FileOutputStream(file);  
	    byte[] buffer = new byte[1024];  
	    int len = -1;  
	    while( (len=inSream.read(buffer)) != -1){  
	        outStream.write(buffer, 0, len);  
	    } 
	    outStream.close();  
	    inSream.close();  
	}
}
