/*
 * createFile fills the two static fields for later readers and creates the directory and an empty
 * file when they are absent. An existing file with the same name is left as it is.
 */
package com.obsalia.utils;

import android.os.Environment;

import com.obsalia.application.AppGlobal;

import java.io.File;
import java.io.IOException;

/** 安装包下载位置：外部存储/ylyk/应用名.apk */
public class FileUtil {

	public static File updateDir;
	public static File updateFile;

	public static void createFile(String name) throws IOException {
		updateDir = new File(Environment.getExternalStorageDirectory(), AppGlobal.downloadDir);
		updateFile = new File(updateDir, name + ".apk");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			updateFile.createNewFile();
		}
	}
}
