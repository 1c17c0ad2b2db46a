/*
 * Lazily creates one ImageLoader on a Volley request queue built from MyApplication's context, so
 * getInstance works only after the application's onCreate has run.
 */
package com.obtalin.ravenesslibrary.divers;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and image loader for the whole app, with a small in-memory bitmap cache.
 */
public class VolleySingleton {
	private static VolleySingleton mInstance;
	private ImageLoader mImageLoader;

	private VolleySingleton() {
		mImageLoader = new ImageLoader(Volley.newRequestQueue(MyApplication.getAppContext()), new ImageLoader.ImageCache() {
			// The default LruCache sizeOf counts each entry as 1, so this holds at most 20 bitmaps
			// whatever their byte size.
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}
		});
	}

	public static VolleySingleton getInstance() {
		if (mInstance == null)
			mInstance = new VolleySingleton();
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
