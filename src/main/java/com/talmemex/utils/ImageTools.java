/*
 * Image helpers for picking and storing photos. They turn a gallery result Uri into a file path,
 * decode a file at a reduced size, and write a bitmap out as a PNG. Path lookup branches on the
 * kind of Uri, and most branches end in getDataColumn, which reads the _data column from a content
 * provider.
 */
package com.talmemex.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: ImageTools
 * @Description: 图片工具：相册返回的Uri转成文件路径，按尺寸缩小读取图片，图片存成PNG文件
 */
public class ImageTools {

	/**
	 * 相册返回的结果（API 19以前）转成图片文件路径
	 * 
	 * @param data
	 *            相册返回的Intent
	 * @return 文件路径，取不到时为null
	 */
	public static String getImagePath(Intent data, Context context) {
		// The Intent must not be null. A null Uri inside it gives null.
		return getImageAbsolutePath(context, data.getData());
	}

	/**
	 * Uri转成图片文件路径：文档Uri（外部存储、下载、媒体库）、content Uri（媒体库的_data列）或file Uri
	 * 
	 * @return 文件路径，取不到时为null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		// DocumentsContract exists only from API 19, so older devices go straight to the scheme
		// checks. A document Uri from a provider not listed here falls through to null.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.png"
				String[] split = docId.split(":");
				// Only the primary volume is handled. For example, "primary:DCIM/a.png" gives the
				// external storage directory plus "/DCIM/a.png", while other volumes give null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				// A docId that neither starts with "raw:" nor is a number makes Long.valueOf throw
				// NumberFormatException, which is not caught here.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:123"
				String[] split = docId.split(":");
				// Only image documents are looked up. Video, audio and other types give null.
				if ("image".equals(split[0]) && split.length > 1) {
					return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 查询Uri的_data列（文件路径）
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 读取图片并缩小到不超过w×h（保持宽高比）
	 * 
	 * @param path
	 *            图片文件路径
	 * @return 图片，读不出时为null
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 先只读尺寸，按比例隔行采样，省内存
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample size while the next step still stays at or above both limits. A
			// 4000×3000 file with w = h = 500 ends at sample 4 and decodes at about 1000×750.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return null;
			}
			// The sampled bitmap is then scaled by the smaller ratio, 0.5 in that example, which
			// gives 500×375. A bitmap already within the limits is returned as it is and is never
			// enlarged.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			if (scale >= 1) {
				return bitmap;
			}
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Throwable e) {
			// 文件坏了或内存不足
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片存成PNG文件，缺的目录会建好
	 * 
	 * @param path
	 *            文件路径，如 <外部存储>/YiHu/cache/<毫秒>.png
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect. Failures are only printed,
			// so the caller cannot tell whether the file was written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
