/*
 * Loads user avatars from a local path or an http(s) address, using two cache levels. The first is
 * a process-wide in-memory LruCache keyed by the path or address. The second is a disk directory
 * of MD5-named files for downloads. loadImage answers from memory at once; otherwise it queues a
 * job on a shared two-thread pool that reads or downloads the image, stores it in memory and posts
 * the callback to the main thread. Failed loads are logged and produce no callback.
 */
package com.talmemex.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.quamelio.my_library.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载用户头像：头像可以是本地文件路径，也可以是http地址。
 * 内存中有缓存时直接返回；否则返回null，在后台读取本地文件或下载（下载的文件缓存在给定的目录，
 * 该目录不可写时缓存在应用的缓存目录），完成后在主线程回调。
 */
public class LoadUserAvatar {

	private static final String TAG = "LoadUserAvatar";

	/** 连接和读取超时 */
	private static final int TIMEOUT = 10 * 1000;

	/** 内存缓存，键为头像的路径或地址，所有实例共用 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	/** 后台加载线程 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 下载文件的缓存目录 */
	private final File cacheDir;

	/**
	 * @param context
	 * @param cacheDir
	 *            下载的头像文件的缓存目录，不存在时创建
	 */
	public LoadUserAvatar(Context context, String cacheDir) {
		File dir = new File(cacheDir);
		// Falls back to the app's cache directory when the given path is not a directory and
		// cannot be created, or when it is not writable.
		if ((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
			Logger.i(TAG, "cache dir not writable: " + cacheDir);
			dir = context.getCacheDir();
		}
		this.cacheDir = dir;
	}

	/**
	 * 加载头像
	 * 
	 * @param imageView
	 *            显示头像的控件，原样交给回调
	 * @param url
	 *            本地文件路径或http地址
	 * @param callBack
	 *            后台加载成功后在主线程回调
	 * @return 内存中缓存的头像；没有时为null，随后在后台加载
	 */
	public Bitmap loadImage(final ImageView imageView, final String url,
			final ImageDownloadedCallBack callBack) {
		// A miss always returns null, even if a job for the same address is already running, so
		// each miss queues its own load.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageDownloaded(imageView, loaded);
						}
					}
				});
			}
		});
		return null;
	}

	/** 读取本地文件，或先下载到缓存目录再读取；失败时为null */
	private Bitmap load(String url) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				return BitmapFactory.decodeFile(url);
			}
			File file = new File(cacheDir, fileName(url));
			// An existing cache file is reused without checking whether the remote image has
			// changed.
			if (!file.exists()) {
				download(url, file);
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			Logger.e(TAG, "load avatar failed: " + url + " " + e);
			return null;
		}
	}

	/** 下载到临时文件，完成后改名为缓存文件 */
	private void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The download goes to a .tmp file that is renamed only after a full copy, so the exists
		// check never finds a half-written file. The finally block deletes any leftover temp file.
		File temp = new File(file.getAbsolutePath() + ".tmp");
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!temp.renameTo(file)) {
				throw new Exception("cannot write " + file);
			}
		} finally {
			temp.delete();
			conn.disconnect();
		}
	}

	/** 缓存文件名：地址的MD5 */
	private static String fileName(String url) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
		StringBuilder name = new StringBuilder();
		for (byte b : digest) {
			// Each digest byte becomes two lowercase hex digits, which gives a 32-character name.
			name.append(String.format("%02x", b & 0xff));
		}
		return name.toString();
	}

	/**
	 * 头像加载完成的回调（主线程）
	 */
	public interface ImageDownloadedCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}
}
