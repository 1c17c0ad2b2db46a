/*
 * Builds one Volley ImageLoader at construction, pairing a request queue made from the application
 * context with a MyLruBitmapCache for the given cache directory, and hands it out through
 * getImageLoader.
 */
package com.obtalin.ravenesslibrary.imageCache;

import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MyImageCacheAndFetchOld {
	ImageLoader mImageLoader;
	
	public MyImageCacheAndFetchOld(FragmentActivity act, String IMAGE_CACHE_DIR) {
		mImageLoader = new ImageLoader ( Volley.newRequestQueue(act.getApplicationContext()) , new MyLruBitmapCache(act, IMAGE_CACHE_DIR));
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
}
