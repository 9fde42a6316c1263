/*
 * Specialises DownloadTask for bitmaps. Cache keys include the maximum width, and cached hits
 * honour the preferred-config flag. Downloaded bytes are decoded by an ImageCacheListener, which
 * downsamples and scales the image to that width before it is stored. Before delivery,
 * onPostExecute wraps the bitmap returned by onPreShow in a fresh entry, so listeners never
 * receive the cached entry object itself.
 */
package calvizo.core.task;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import calvizo.core.cache.FileCache.BitmapCacheEntry;
import calvizo.core.cache.ImageCache;

/**
 * 画像を取得し、最大幅に縮小してImageCacheに置くタスク
 */
public class DownloadImageTask extends DownloadTask<Integer, BitmapCacheEntry> {

	/** キャッシュ前のデコードと表示前の加工 */
	public static class ImageCacheListener {

		/** 0以下は制限なし */
		protected final int mMaxImageWidth;
		/**
		 * Decode config. Null lets BitmapFactory use its default.
		 */
		Bitmap.Config mConfig;

		public ImageCacheListener() {
			this(0);
		}

		public ImageCacheListener(final int maxImageWidth) {
			mMaxImageWidth = maxImageWidth;
		}

		/** 最大幅を超えないよう間引いてデコードし、なお広ければ縮小する */
		public Bitmap onPreCache(final byte[] bytes) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			int sample = 1;
			// Doubles the sample while the halved width still reaches the limit. For a 2000 px
			// wide image and limit 300: 2000/2=1000 and 2000/4=500 pass, 2000/8=250 stops. So the
			// sample is 4 and the decode is 500 wide.
			while (mMaxImageWidth > 0 && opts.outWidth / (sample * 2) >= mMaxImageWidth) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			opts.inPreferredConfig = mConfig;
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			// Sampling only gets within a factor of two, so any remaining excess is removed by
			// scaling. Continuing the example, 500x375 becomes 300x225, with the height kept
			// proportional and at least 1.
			if (bitmap != null && mMaxImageWidth > 0 && bitmap.getWidth() > mMaxImageWidth) {
				return Bitmap.createScaledBitmap(bitmap, mMaxImageWidth,
						Math.max(1, bitmap.getHeight() * mMaxImageWidth / bitmap.getWidth()), true);
			}
			return bitmap;
		}

		/**
		 * Called on the UI thread from onPostExecute. The default returns the bitmap unchanged.
		 */
		public Bitmap onPreShow(final Bitmap bitmap) {
			return bitmap;
		}
	}

	private final int mMaxImageWidth;
	private final boolean mPreferredConfig;
	private ImageCacheListener mImageCacheListener;

	public DownloadImageTask(final ImageCache cache, final int maxImageWidth, final boolean preferredConfig,
			final OnLoadListener<BitmapCacheEntry> onLoadListener, final OnLoadErrorListener onLoadErrorListener,
			final OnLoadCacheListener<BitmapCacheEntry> onLoadCacheListener) {
		super(cache);
		mMaxImageWidth = maxImageWidth;
		mPreferredConfig = preferredConfig;
		mOnLoadListener = onLoadListener;
		mOnLoadErrorListener = onLoadErrorListener;
		mOnLoadCacheListener = onLoadCacheListener;
		// Installs the default listener, so mImageCacheListener is never null after construction.
		withImageCacheListener(null);
	}

	/** null なら最大幅と優先Configに従う既定の物を使う */
	public DownloadImageTask withImageCacheListener(final ImageCacheListener listener) {
		mImageCacheListener = listener;
		if (listener == null) {
			mImageCacheListener = new ImageCacheListener(mMaxImageWidth);
			mImageCacheListener.mConfig = ImageCache.getConfig(mPreferredConfig);
		}
		return this;
	}

	@Override
	protected String getCacheKey(final String uri) {
		return ImageCache.createKey(uri, mMaxImageWidth);
	}

	@Override
	protected BitmapCacheEntry getCache(final String key) {
		// Uses the three-argument lookup, so an RGB_565 memory entry is skipped when full colour
		// was requested.
		return ((ImageCache) cache).get(key, maxAge, mPreferredConfig);
	}

	@Override
	protected BitmapCacheEntry getContent(final byte[] bytes) {
		final Bitmap bitmap = mImageCacheListener.onPreCache(bytes);
		if (bitmap == null) {
			return null;
		}
		final BitmapCacheEntry entry = new BitmapCacheEntry();
		entry.mBitmap = bitmap;
		// Bitmaps with alpha are saved as PNG because JPEG cannot hold transparency. All others
		// are saved as JPEG at the default quality.
		entry.mCompressFormat = bitmap.hasAlpha() ? CompressFormat.PNG : CompressFormat.JPEG;
		return entry;
	}

	@Override
	protected void onPostExecute(BitmapCacheEntry result) {
		if (result != null) {
			final BitmapCacheEntry shown = new BitmapCacheEntry();
			shown.mBitmap = mImageCacheListener.onPreShow(result.mBitmap);
			result = shown;
		}
		super.onPostExecute(result);
	}
}
