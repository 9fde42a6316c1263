/*
 * Puts a memory LRU in front of a FileCache. Lookups try memory first, fall back to the file, and
 * copy file hits into memory; put writes to both levels. Keys combine the URI with the maximum
 * width. Entries decoded as RGB_565 are hidden from callers that did not ask for the preferred
 * config.
 */
package calvizo.core.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import calvizo.core.cache.FileCache.BitmapCacheEntry;

/**
 * メモリとファイルの2段の画像キャッシュ
 */
public class ImageCache extends Cache<BitmapCacheEntry> {

	/**
	 * The memory level is sized in bytes: one eighth of the heap limit, with each entry counted by
	 * its bitmap's byte count.
	 */
	private final MemoryCache<BitmapCacheEntry> mMemory = new MemoryCache<BitmapCacheEntry>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(final BitmapCacheEntry value) {
			return value.mBitmap.getByteCount();
		}
	};
	private final FileCache mFile;

	public ImageCache(final Context context) {
		mFile = new FileCache(new File(context.getCacheDir(), "calvizo_images"));
	}

	/** 同じURIでも最大幅毎に別のキーにする */
	public static String createKey(final String uri, final int maxImageWidth) {
		// For example, createKey("img", 320) gives "img#320", so the same image scaled for width
		// 640 is cached under a separate key.
		return uri + "#" + maxImageWidth;
	}

	/** 優先Configを使う場合のデコードConfig(メモリ節約のRGB_565) */
	public static Bitmap.Config getConfig(final boolean preferredConfig) {
		return preferredConfig ? Bitmap.Config.RGB_565 : null;
	}

	/**
	 * UIスレッドから引くメモリ上の画像。優先Configを使わない呼び出しには、RGB_565に落とした画像は返さない
	 */
	public BitmapCacheEntry get(final String key, final boolean preferredConfig) {
		// maxAge 0 means memory entries never expire here. This path never touches the file level.
		final BitmapCacheEntry entry = mMemory.get(key, 0);
		if (entry == null || !preferredConfig && entry.mBitmap.getConfig() == Bitmap.Config.RGB_565) {
			return null;
		}
		return entry;
	}

	@Override
	public BitmapCacheEntry get(final String key, final long maxAge) {
		return get(key, maxAge, false);
	}

	/** メモリ、無ければファイルから引く(ファイルから読めた画像はメモリにも置く) */
	public BitmapCacheEntry get(final String key, final long maxAge, final boolean preferredConfig) {
		BitmapCacheEntry entry = mMemory.get(key, maxAge);
		// A full-colour caller must not get an RGB_565 copy. So this is treated as a miss, and the
		// image is re-decoded from the file with the default config.
		if (entry != null && !preferredConfig && entry.mBitmap.getConfig() == Bitmap.Config.RGB_565) {
			entry = null;
		}
		if (entry == null) {
			entry = mFile.get(key, maxAge, getConfig(preferredConfig));
			if (entry != null) {
				// The promoted entry replaces whatever memory held under this key, including an
				// RGB_565 copy.
				mMemory.put(key, entry);
			}
		}
		return entry;
	}

	@Override
	public void put(final String key, final BitmapCacheEntry value) {
		mMemory.put(key, value);
		mFile.put(key, value);
	}
}
