/*
 * Keeps one process-wide LRU cache of decoded bitmaps, bounded in bytes to a sixteenth of the
 * device memory class. getResBitmap returns the cached bitmap for a key, or decodes the resource
 * on a miss and stores it. putBitmap, getBitmap and removeBitmap work on the same map directly.
 * Decoding uses static options and resources that are set up once, on the first miss, from the
 * first context's application context. KeyPrefix only declares string constants.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

/**
 * アプリリソース用キャッシュ
 *
 */
public class ResBitmapCache {
    public static final String TAG = "ResBitmapCache";


	// 下記の定義で仕様を統一
	private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/**
	 * Set once by initOptions. The application context of the first context passed is kept for the life of the process.
	 */
	private static Context mContext;
	private static Resources mResources;
	
	/**
	 * Runs only once: later contexts are ignored because mContext is already set.
	 */
	private static void initOptions(Context context) {
		if (mContext != null) {
			return;
		}
		
		mContext = context.getApplicationContext();
		// No density scaling is applied, so bitmaps keep the resource's pixel size. RGB_565 uses
		// two bytes per pixel and drops alpha.
		mOptions.inScaled = false;
        mOptions.inPurgeable = false;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		mResources = mContext.getResources();
	}
	
	public static final class KeyPrefix {

        public static final String MAIN_SEL_COODE_INDEX								= "MAIN_SEL_COODE_INDEX_";
        public static final String MAIN_DETAIL_DATE								= "MAIN_DETAIL_DATE_";
        public static final String MAIN_DETAIL_TIME								= "MAIN_DETAIL_TIME_";
        public static final String MAIN_DETAIL_TMP								= "MAIN_DETAIL_TMP_";
        public static final String MAIN_DETAIL_DAY_OF_WEEK						= "MAIN_DETAIL_DAY_OF_WEEK_";
        public static final String MAIN_DETAIL_DAY_OF_WEEK_DETAIL	= "MAIN_DETAIL_DAY_OF_WEEK_DETAIL_";
        public static final String MAIN_DETAIL_WEEKLY_TELOP				= "MAIN_DETAIL_WEEKLY_TELOP_";
        public static final String MAIN_DETAIL_WEEKLY_HIGH_TMP		= "MAIN_DETAIL_WEEKLY_HIGH_TMP_";
        public static final String MAIN_DETAIL_WEEKLY_LOW_TMP			= "MAIN_DETAIL_WEEKLY_LOW_TMP_";
        public static final String MAIN_DETAIL_HOUR_TELOP					= "MAIN_DETAIL_HOUR_TELOP_";
        public static final String MAIN_DETAIL_HOUR_TELOP_NIGHT		= "MAIN_DETAIL_HOUR_TELOP_NIGHT_";

    }
	
	private LruCache<String, Bitmap> mMemoryCache;
	
	private static ResBitmapCache mInstance = null;
	
	private ResBitmapCache(Context context) {

		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // For example, a memory class of 64 MB gives 1024*1024*64/16 = 4,194,304 bytes, the same
        // unit that sizeOf returns.
        final int maxSize = 1024 * 1024 * memClass / 16; // memoryClassの1/16
		// LRU Cache
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Byte size of the pixel data. A 100x100 RGB_565 bitmap has 200 row bytes times
				// 100 rows, or 20,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

	}
	
	/**
	 * Not synchronized, and the first caller's context fixes the cache size for the whole process.
	 */
	public static ResBitmapCache getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ResBitmapCache(context);
		}
		return mInstance;
	}
	
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = mMemoryCache.get(key);
		return bitmap;
	}

	/**
	 * resorce bitmap
	 * 
	 * @param context
	 * @param resouceId
	 * @param key
	 * @return
	 */
	public Bitmap getResBitmap(Context context, int resouceId, String key) {

        // キャッシュチェック
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null) {
            initOptions(context);

            bitmap = BitmapFactory.decodeResource(mResources, resouceId, mOptions);

            // Stores into this same singleton, so the next call with the same key skips decoding.
            getInstance(context).putBitmap(key, bitmap);
        }
		return bitmap;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}
	
	public void removeBitmap(String key) {
		mMemoryCache.remove(key);
	}
	
	/**
	 * Removes every entry, so later getResBitmap calls decode again.
	 */
	public synchronized void clear() {
		mMemoryCache.evictAll();
	}

}
