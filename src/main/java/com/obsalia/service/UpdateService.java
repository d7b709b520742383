/*
 * Downloads an update APK while showing progress in a notification. onStartCommand reads the
 * app_name and down_url extras, calls FileUtil.createFile, posts the progress notification from
 * createNotification and starts an asynchronous xUtils download into FileUtil.updateFile. The
 * callbacks update the shared contentView and notification fields, so createNotification must run
 * before download. downSuccess opens the installer only for an archive signed like the running
 * app.
 */
package com.obsalia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obsalia.application.AppGlobal;
import com.obsalia.cyb.MainActivity;
import com.obsalia.cyb.R;
import com.obsalia.utils.FileUtil;

import java.io.File;
import java.util.Arrays;

/** 下载最新安装包，需要 app_name 和 down_url 两个 extra */ 
public class UpdateService extends Service { 
	
	private NotificationManager notificationManager;
	private Notification notification;
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	File f;
	RemoteViews contentView;
	private String app_name="";
	private String down_url="";
	private int notification_id=0;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("down_url");
			FileUtil.createFile(app_name);
			createNotification();
			download();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void download() {
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(down_url,
					FileUtil.updateFile.toString(),
					true,
					true,
					new RequestCallBack<File>() {

				@Override
				public void onSuccess(
						ResponseInfo<File> arg0) {
					downSuccess();
					stopSelf();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
					// A fixed path under external storage is deleted first. The error text "maybe
					// the file has downloaded completely" is then handled as success and goes
					// through the signature check in downSuccess.
					File f=new File(Environment.getExternalStorageDirectory()+"/ylyk/储油宝.apk");
					f.delete();
					if (arg1.equals("maybe the file has downloaded completely")) {
						downSuccess();
					}else{
						notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification.Builder builder=new Notification.Builder(UpdateService.this);
						builder.setContentTitle("下载失败");
						builder.setContentText("下载失败");
						builder.setSmallIcon(R.mipmap.ic_launcher);
						notification=builder.build();
						// Using the launcher icon's resource id as the notification id keeps this
						// failure notice separate from the progress notification posted under
						// notification_id.
						notificationManager.notify(R.mipmap.ic_launcher, notification); 
					}
					Log.e("e", arg0.getMessage()+"------"+arg1   );
					stopSelf();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// When current reaches total, the notification is marked auto-cancel and
					// stopSelf is requested, but the 100% update below is still posted.
					if (total==current) {
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						stopSelf();
					}
					// Percent is computed in long arithmetic: for example, current 512 of total
					// 2048 gives 51200 / 2048 = 25. Parsing its string form converts that long to
					// the int the progress bar needs.
					contentView.setTextViewText(R.id.notificationPercent,(current * 100) / total + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100,Integer.parseInt((current * 100) / total + ""), false);
					notificationManager.notify(notification_id, notification);		
				}
			});
	}
	
	protected void downSuccess() {
		// An archive that fails the signature check is deleted silently: no install screen opens
		// and no notification is posted.
		if (!isSignedLikeThisApp(FileUtil.updateFile)) {
			FileUtil.updateFile.delete();
			return;
		}
		Uri uri = Uri.fromFile(FileUtil.updateFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,intent, 0);
			notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder=new Notification.Builder(UpdateService.this);
			builder.setContentTitle("下载成功,安装包保存在ylyk文件夹");
			// The package installer is opened right away. The success notification then reuses
			// notification_id, so it replaces the progress notification.
			startActivity(intent);
			builder.setSmallIcon(R.mipmap.ic_launcher);
			notification=builder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;//点击取消
			notificationManager.notify(notification_id, notification); 
	}

	/**
	 * Returns true only when the archive parses, has at least one signature and declares this
	 * app's package name, and its signature array equals the installed package's element by
	 * element in order. Any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			Log.e("e", "" + e.getMessage());
			return false;
		}
	}

	public void createNotification() {
        // 获取状态通知栏管理
        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        notification = new Notification();
        // 设置显示在手机最上边的状态栏的图标
        notification.icon = R.drawable.cyb_red;
        // 当当前的notification被放到状态栏上的时候，提示内容
        notification.tickerText = "开始下载";
        updateIntent = new Intent(this, MainActivity.class);  
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);  
        // contentView is kept in a field because onLoading rewrites its percent text and progress
        // bar and reposts the same notification object.
        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);//自定义的notification布局 
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        updateIntent = new Intent(this, MainActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);  
        notification.contentIntent = pendingIntent;  
        //把Notification传递给NotificationManager  
        notificationManager.notify(notification_id, notification);			
	}
	
	 public boolean fileIsExists() { 
		  try{ 
		   // Looks for app_name plus ".apk" under AppGlobal.downloadDir on external storage, keeps
		   // the File in f, and returns false on any exception.
		   f=new File(Environment.getExternalStorageDirectory()+"/"+AppGlobal.downloadDir+app_name+".apk"); 
		   return f.exists(); 
		  }catch (Exception e) { 
			  Log.e("exception", "false");
			  return false; 
		  }
	 }


}
