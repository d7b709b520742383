/*
 * Decodes a photo file at reduced size, and re-encodes a bitmap as in-memory JPEG bytes at quality
 * 90.
 */
package com.obsalia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** 上传照片用的图片工具（与 xUtils 的 BitmapUtils 无关） */
public class BitmapUtils {

	/** 按比例缩小读取图片，长边约不超过800像素 */
	public static Bitmap getimage(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		// The bounds-only decode fills width and height without loading pixels. For 3264x2448 the
		// sample goes 2, then 4, and stops at 3264/8 = 408 < 800, so the image decodes at 816x612.
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / (sample * 2) >= 800) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/** 压缩成JPEG并返回其输入流 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
