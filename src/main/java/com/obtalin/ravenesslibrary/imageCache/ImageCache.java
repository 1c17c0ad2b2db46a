package com.obtalin.ravenesslibrary.imageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmap cache with a memory layer (LruCache) and a disk layer (PNG files in the app cache
 * directory, named by the MD5 of the key).
 */
public class ImageCache {
	private LruCache<String, BitmapDrawable> mMemoryCache;
	private File mDiskCacheDir;

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize; // in kilobytes

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/**
		 * Sizes the memory cache as this fraction (e.g. 0.25f) of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	/**
	 * Makes one cache per call: the fragment manager is not used to share instances.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		return new ImageCache(params);
	}

	public void initDiskCache() {
		mDiskCacheDir.mkdirs();
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Null when the key has no file on disk.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		return BitmapFactory.decodeFile(diskFile(key).getPath());
	}

	public void addBitmapToCache(String key, BitmapDrawable value) {
		mMemoryCache.put(key, value);
		try {
			FileOutputStream out = new FileOutputStream(diskFile(key));
			value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File diskFile(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes());
			return new File(mDiskCacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
