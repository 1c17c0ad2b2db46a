/*
 * Adapts the library's own memory-and-disk ImageCache to Volley's ImageLoader.ImageCache
 * interface. The constructor configures the cache, obtains it through the activity's fragment
 * manager and opens its disk cache before either method is used. Lookups try memory first and then
 * disk, and stored bitmaps are wrapped as BitmapDrawables before being added.
 */
package com.obtalin.ravenesslibrary.imageCache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;

public class MyLruBitmapCache implements ImageLoader.ImageCache {
	private com.obtalin.ravenesslibrary.imageCache.ImageCache mImageCache ;
	com.obtalin.ravenesslibrary.imageCache.ImageCache.ImageCacheParams cacheParams;
	FragmentActivity act;
	
    public MyLruBitmapCache(FragmentActivity act, String IMAGE_CACHE_DIR) {
    	this.act = act;
        cacheParams = new com.obtalin.ravenesslibrary.imageCache.ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        
        mImageCache =  com.obtalin.ravenesslibrary.imageCache.ImageCache.getInstance(act.getSupportFragmentManager(), cacheParams);
        mImageCache.initDiskCache();
    }


    @Override
    public Bitmap getBitmap(String url) {
    	// A null result from both lookups tells Volley's ImageLoader that the image is not cached,
    	// so it fetches it over the network.
    	BitmapDrawable tmp = mImageCache.getBitmapFromMemCache(url);
    	Bitmap bitmap  = null;
    	if(tmp != null)
    		bitmap = tmp.getBitmap();
    	
    	if(bitmap == null) {
    		bitmap = mImageCache.getBitmapFromDiskCache(url);
    		
    	}
    	
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    	// The activity's resources give the drawable the screen density, and addBitmapToCache
    	// takes a drawable rather than a raw bitmap.
    	BitmapDrawable d = new BitmapDrawable(act.getResources(), bitmap);
    	
        mImageCache.addBitmapToCache(url,d);
    }
}
