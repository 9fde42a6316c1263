/*
 * A FrameLayout that stacks an ImageView under a progress view and shows the bitmap for a URI.
 * Each constructor reads attributes, builds the image view and calls init, which adds both
 * children and caps the image width. show() first looks in a shared ImageCache keyed by URI and
 * width; on a miss it starts a download task whose callbacks reach setResultImage through
 * OnDownloadImageListener. mTask and mIsDisplayed are shared by show, setResultImage, clearImage
 * and onVisibilityChanged, so a view that becomes visible reloads only when nothing is shown and
 * no task is pending. The nested DownloadImageTask is an older task type that pushes its result
 * into a view itself.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.RejectedExecutionException;

import calvizo.core.R;
import calvizo.core.cache.Cache;
import calvizo.core.cache.FileCache.BitmapCacheEntry;
import calvizo.core.cache.ImageCache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.task.AsyncTaskRunner;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.task.DownloadTask;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

/**
 * Callers set the URI and then call show(), or let onVisibilityChanged call it; results from a
 * task started for an older URI are dropped in WebImageViewDownloadImageTask.onPostExecute.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class WebImageView extends FrameLayout {

	public static final int DEFAULT_IMAGE_QUALITY = 100;
	/**
	 * 1000 * 60 * 60 * 6 = 21,600,000, which is six hours if read as milliseconds; it is handed to
	 * each task through withMaxAge.
	 */
	public static final int DEFAULT_MAX_CACHE_AGE = 1000 * 60 * 60 * 6;
	public static final boolean DEFAULT_USE_PREFERRED_CONFIG = true;

	/**
	 * Guards the one-time creation in getDefaultCache; volatile lets the unlocked first check see
	 * a fully built cache from another thread.
	 */
	private static final Object sLockObj = new Object();
	private static volatile ImageCache sDefaultCache = null;

	ImageView mImageView;
	View mProgressView;
	/**
	 * Applied to the progress view in init; a view built without attributes keeps 0, which is
	 * View.VISIBLE.
	 */
	int mProgressVisibility;
	String mUri;
	int mDefaultImageId = 0;

	long mMaxAge = DEFAULT_MAX_CACHE_AGE;
	/**
	 * Set to true once a bitmap or the default image has been shown; cleared by clearImage.
	 */
	boolean mIsDisplayed = false;
	boolean mIsExtendable = false;
	boolean mHasShadowImage = false;
	private boolean mUsePreferredConfig = DEFAULT_USE_PREFERRED_CONFIG;
	/**
	 * Non-null only while a download started by runDownloadImageTask is pending; setResultImage
	 * and clearImage reset it.
	 */
	WebImageViewDownloadImageTask mTask;

	@Deprecated
	Bitmap.CompressFormat mCompressFormat;

	@Deprecated
	int mQuality;

	@Deprecated
	protected int maxImageWidth;
	/**
	 * Every write to this field also copies it into the deprecated maxImageWidth so both stay
	 * equal.
	 */
	protected int mMaxImageWidth;

	calvizo.core.task.DownloadImageTask.ImageCacheListener mImageCacheListener;

	private ImageCache mCache;

	private OnTransitionListener mOnTransitionListener;
	private OnLoadListener mOnLoadListener;
	private OnLoadErrorListener mOnLoadErrorListener;
	private OnDownloadImageListener mOnDownloadImageListener;

	/**
	 * With no attributes the flags stay false, so a plain ImageView is used and the width cap
	 * falls back to the display size.
	 */
	public WebImageView(Context context) {
		super(context);
		mImageView = new ImageView(context);
		mCache = getDefaultCache(context);
		init(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// loadAttrs must run first because createImageView reads mIsExtendable and mHasShadowImage
		// set there.
		loadAttrs(context, attrs);
		mImageView = createImageView(context, attrs, 0);
		init(context);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttrs(context, attrs);
		mImageView = createImageView(context, attrs, defStyle);

		init(context);
	}

	protected ImageView createImageView(Context context, AttributeSet attrs,
			int defStyle) {
		// Extendable wins when both flags are set; the shadow view is used only when extendable is
		// false.
		return mIsExtendable ? new ExtendableImageView(context, attrs,
				defStyle) : mHasShadowImage ? new ShadowImageView(context,
				attrs, defStyle) : new ImageView(context, attrs, defStyle);
	}

	// CHECKSTYLE:OFF
	public static ImageCache getDefaultCache(Context context) {
		// Double-checked locking: the lock is taken only while no cache exists, and the second
		// check stops two threads from each creating one.
		if (sDefaultCache == null) {
			synchronized (sLockObj) {
				if (sDefaultCache == null) {
					// The application context is stored, so the shared cache does not hold on to
					// the context of any one view.
					sDefaultCache = new ImageCache(context
							.getApplicationContext());
				}
			}
		}
		return sDefaultCache;
	}

	// CHECKSTYLE:ON

	protected void loadAttrs(Context context, AttributeSet attrs) {
		// The cache is assigned here as well, since the XML constructors set mCache nowhere else.
		mCache = getDefaultCache(context);

		Resources resources = getResources();
		if (attrs != null) {
			TypedArray typedArray = null;
			try {
				typedArray = context.obtainStyledAttributes(attrs,
						R.styleable.WebImageView);

				// Each attribute is read from the styled array when present, otherwise from the
				// raw attribute with no namespace.
				if (typedArray.hasValue(R.styleable.WebImageView_extendable)) {
					mIsExtendable = typedArray.getBoolean(
							R.styleable.WebImageView_extendable, false);
				} else {

					mIsExtendable = attrs.getAttributeBooleanValue(null,
							"extendable", false);
				}

				if (typedArray
						.hasValue(R.styleable.WebImageView_hasShadowImage)) {
					mHasShadowImage = typedArray.getBoolean(
							R.styleable.WebImageView_hasShadowImage, false);
				} else {
					mHasShadowImage = ViewUtil.getAttributeBoolean(resources,
							attrs, null, "hasShadowImage", false);
				}

				if (typedArray
						.hasValue(R.styleable.WebImageView_maxImageWidth)) {
					// The fallback is the current field value, which is still 0 at this point
					// unless set earlier.
					mMaxImageWidth = typedArray.getInt(
							R.styleable.WebImageView_maxImageWidth,
							mMaxImageWidth);
				} else {
					mMaxImageWidth = attrs.getAttributeIntValue(null,
							"maxImageWidth", mMaxImageWidth);
				}
				maxImageWidth = mMaxImageWidth;

				if (typedArray
						.hasValue(R.styleable.WebImageView_usePreferredConfig)) {
					mUsePreferredConfig = typedArray
							.getBoolean(
									R.styleable.WebImageView_usePreferredConfig,
									DEFAULT_USE_PREFERRED_CONFIG);
				} else {
					mUsePreferredConfig = attrs.getAttributeBooleanValue(null,
							"usePreferredConfig", mUsePreferredConfig);
				}

				if (typedArray
						.hasValue(R.styleable.WebImageView_progressResId)) {
					Drawable progressDrawable = typedArray
							.getDrawable(R.styleable.WebImageView_progressResId);
					if (progressDrawable != null) {
						ImageView progressImageView = new ImageView(context);
						progressImageView.setImageDrawable(progressDrawable);
						mProgressView = progressImageView;
					}
				} else {
					int progressResId = attrs.getAttributeResourceValue(null,
							"progressResId", 0);
					if (progressResId != 0) {
						ImageView progressImageView = new ImageView(context);
						progressImageView.setImageResource(progressResId);
						mProgressView = progressImageView;
					}
				}

				if (typedArray
						.hasValue(R.styleable.WebImageView_progressVisibility)) {
					mProgressVisibility = typedArray.getInt(
							R.styleable.WebImageView_progressVisibility,
							View.VISIBLE);
				} else {
					// Only the raw values "gone" and "visible" are recognized; a missing or other
					// value gives INVISIBLE, while the styled path defaults to VISIBLE.
					String visibility = attrs.getAttributeValue(null,
							"progressVisibility");
					if ("gone".equals(visibility)) {
						mProgressVisibility = View.GONE;
					} else if ("visible".equals(visibility)) {
						mProgressVisibility = View.VISIBLE;
					} else {
						mProgressVisibility = View.INVISIBLE;
					}
				}

				if (typedArray
						.hasValue(R.styleable.WebImageView_compressFormat)) {
					// Only the PNG ordinal selects PNG; every other stored value gives JPEG.
					final int fmt = typedArray.getInt(
							R.styleable.WebImageView_compressFormat,
							CompressFormat.JPEG.ordinal());
					mCompressFormat = (fmt == CompressFormat.PNG.ordinal()) ? CompressFormat.PNG
							: CompressFormat.JPEG;
				} else {
					String compressFormat = attrs.getAttributeValue(null,
							"compressFormat");
					if ("png".equals(compressFormat)) {
						mCompressFormat = CompressFormat.PNG;
					} else {
						mCompressFormat = CompressFormat.JPEG;
					}
				}

				if (typedArray.hasValue(R.styleable.WebImageView_quality)) {
					mQuality = typedArray.getInt(
							R.styleable.WebImageView_quality,
							DEFAULT_IMAGE_QUALITY);
				} else {
					mQuality = attrs.getAttributeIntValue(null, "quality",
							DEFAULT_IMAGE_QUALITY);
				}
			} finally {
				if (typedArray != null) {
					// Recycled in finally so the array is released even if reading an attribute
					// throws.
					typedArray.recycle();
				}
			}

		}
	}

	/**
	 * Caps the width at the longer display side; for example a 1080 x 1920 display with no
	 * attribute gives 1920, and a maxImageWidth attribute of 800 gives 800.
	 */
	protected void initMaxImageWidth(Context context) {
		final int machineHeight = DisplayUtil.getDisplayRealHeight(context);
		final int machinewidth = DisplayUtil.getDisplayWidth(context);

		// limit to the longer side of the display
		int maxCacheWidth = Math.max(machineHeight, machinewidth);
		if (mMaxImageWidth > 0) {
			maxCacheWidth = Math.min(maxCacheWidth, mMaxImageWidth);
		}
		mMaxImageWidth = maxCacheWidth;
		maxImageWidth = mMaxImageWidth;

		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "Max image width :" + mMaxImageWidth);
		}

	}

	protected void init(Context context) {
		// With no progress image from the attributes a ProgressBar spinner is used, so
		// mProgressView is never null after init.
		if (mProgressView == null) {
			mProgressView = new ProgressBar(context);
		}

		mProgressView.setVisibility(mProgressVisibility);
		final FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pbParams.gravity = Gravity.CENTER;
		mProgressView.setLayoutParams(pbParams);

		FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(ivParams);
		// The image view is added before the progress view so the progress view is drawn on top of
		// it.
		addView(mImageView);
		addView(mProgressView);
		// One listener per view is created here and shared by every task that runDownloadImageTask
		// starts.
		mOnDownloadImageListener = new OnDownloadImageListener(this);
		initMaxImageWidth(context);
	}

	protected void runDownloadImageTask() throws RejectedExecutionException {
		// A new task is built on every call from the current cache, config, width, cache listener
		// and max age, so setter changes apply to the next load.
		mTask = (WebImageViewDownloadImageTask) new WebImageViewDownloadImageTask(
				mCache, mUsePreferredConfig, mMaxImageWidth,
				mOnDownloadImageListener)
				.withImageCacheListener(mImageCacheListener)
				.withMaxAge(mMaxAge);
		final AsyncTaskRunner<String, Integer, BitmapCacheEntry> taskRunner = AsyncTaskRunnerFactory
				.newAsyncTaskRunner(mTask);
		taskRunner.start(mUri);
	}

	/**
	 * A cache hit is shown at once with no transition; a miss shows the progress view and starts a
	 * download.
	 */
	public void show() {
		// Cancels any pending task first so its result cannot replace the new one.
		clearImage();
		if (mUri == null) {
			showDefaultImage();
			mIsDisplayed = true;
		} else {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "WebImageView#show uri:" + mUri
						+ " usePreferredConfig:"
						+ Boolean.toString(mUsePreferredConfig));
			}

			// The key combines the URI and the current max width, so the same URI at a different
			// width is a separate entry.
			final BitmapCacheEntry entry = mCache.get(
					ImageCache.createKey(mUri, mMaxImageWidth),
					mUsePreferredConfig);

			if (entry != null) {
				setResultImage(entry.mBitmap, true);
				mIsDisplayed = true;

				if (mOnLoadListener != null) {
					mOnLoadListener.onLoad(entry.mBitmap);
				}
			} else {
				mProgressView.setVisibility(View.VISIBLE);

				try {
					runDownloadImageTask();
				} catch (RejectedExecutionException e2) {
					final Runnable runner = new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							try {
								runDownloadImageTask();
							} catch (Exception e1) {
								if (ConfigUtil.isDebug()) {
									Log.w("r2core", "show image retry error",
											e1);
								}
							}
						}
					};
					try {
						final Thread runnerThread = new Thread(runner);
						runnerThread.start();
					} catch (Exception e1) {
						if (ConfigUtil.isDebug()) {
							Log.w("r2core", "show image retry error", e1);
						}
					}
				}
			}
		}
	}

	/**
	 * useCache is true for cache hits and false for fresh downloads; only a fresh download with a
	 * transition listener and a progress view goes through the transition.
	 */
	void setResultImage(Bitmap result, boolean useCache) {
		if (result == null) {
			// A null result shows the default image but leaves mIsDisplayed false, so a later
			// visibility change can try the load again.
			showDefaultImage();
		} else {

			if (mOnTransitionListener == null || useCache
					|| mProgressView == null) {
				mImageView.setImageBitmap(result);
			} else {
				Drawable drawable = null;
				// The old drawable for the transition is the progress image itself, or for other
				// progress views a snapshot of the drawing cache.
				if (mProgressView instanceof ImageView) {
					drawable = ((ImageView) mProgressView).getDrawable();
				} else {
					mProgressView.setDrawingCacheEnabled(true);
					drawable = new BitmapDrawable(getResources(),
							mProgressView.getDrawingCache());
				}

				if (drawable == null) {
					mImageView.setImageBitmap(result);
				} else {
					mImageView.setImageDrawable(mOnTransitionListener
							.onTransition(
									drawable,
									new BitmapDrawable(getContext()
											.getResources(), result)));
				}
			}

			mIsDisplayed = true;
		}

		// Every result, including null, ends the task and hides the progress view.
		mTask = null;

		mProgressView.setVisibility(View.INVISIBLE);
	}

	protected void showDefaultImage() {
		// An id of 0 means no default image, so the image is cleared.
		if (mDefaultImageId == 0) {
			mImageView.setImageBitmap(null);
		} else {
			try {
				mImageView.setImageDrawable(getResources().getDrawable(
						mDefaultImageId));
				// Only the found-resource branch hides the progress view here.
				if (mProgressView.getVisibility() != View.INVISIBLE) {
					mProgressView.setVisibility(View.INVISIBLE);
				}
			} catch (Resources.NotFoundException e) {
				mImageView.setImageBitmap(null);
				if (ConfigUtil.isDebug()) {
					Log.w("r2core", "showDefaultImage.NotFoundException", e);
				}
			}
		}
	}

	protected void clearImage() {
		mImageView.setImageBitmap(null);
		if (mTask != null) {
			// cancel(true) asks for interruption; nulling the field lets onVisibilityChanged start
			// a new load later.
			mTask.cancel(true);
			mTask = null;
		}
		mIsDisplayed = false;
	}

	/**
	 * Does not load anything; show() must be called or the view must become visible.
	 */
	public void setUri(String uri) {
		mUri = uri;
	}

	public String getUri() {
		return mUri;
	}

	public void setDefaultImageId(int defaultImageId) {
		mDefaultImageId = defaultImageId;
	}

	public void setMaxAge(long maxAge) {
		mMaxAge = maxAge;
	}

	/**
	 * Unlike initMaxImageWidth, a value set here is not capped by the display size; it changes the
	 * cache key used by the next show().
	 */
	public void setMaxImageWidth(int maxImageWidth) {
		this.mMaxImageWidth = maxImageWidth;
		this.maxImageWidth = this.mMaxImageWidth;
	}

	public int getMaxImageWidth() {
		return mMaxImageWidth;
	}

	/**
	 * Returns a new empty MemoryCache on each call, separate from the ImageCache the view loads
	 * from.
	 */
	@Deprecated
	public Cache<Bitmap> getCache() {
		return new MemoryCache<Bitmap>();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Reloads only when nothing is shown and no download is pending, so repeated visibility
		// changes do not start duplicate tasks.
		if (visibility == View.VISIBLE && !mIsDisplayed && mTask == null) {
			show();
		}
	}

	public ImageView getImageView() {
		return mImageView;
	}

	@Deprecated
	public void setImageConverter(ImageConverter imageConverter) {
		setImageCacheListener(imageConverter);
	}

	public void setImageCacheListener(
			calvizo.core.task.DownloadImageTask.ImageCacheListener imageCacheListener) {
		mImageCacheListener = imageCacheListener;
	}

	public void setProgressDrawable(Drawable d) {
		// Has no effect when the progress view is an image from the progressResId attribute.
		if (mProgressView instanceof ProgressBar) {
			((ProgressBar) mProgressView).setProgressDrawable(d);
		}
	}

	/**
	 * Routes the three task callbacks to the view: fresh downloads pass useCache false so a
	 * transition can run, cache hits pass true.
	 */
	private static class OnDownloadImageListener
			implements
				DownloadTask.OnLoadListener<BitmapCacheEntry>,
				DownloadTask.OnLoadErrorListener,
				DownloadTask.OnLoadCacheListener<BitmapCacheEntry> {

		private final WebImageView mWebImageView;

		private OnDownloadImageListener(WebImageView webImageView) {
			this.mWebImageView = webImageView;
		}

		@Override
		public void onLoad(BitmapCacheEntry result) {
			mWebImageView.setResultImage(result.mBitmap, false);

			if (mWebImageView.mOnLoadListener != null) {
				mWebImageView.mOnLoadListener.onLoad(result.mBitmap);
			}
		}

		@Override
		public void onLoadError(String uri, Exception e) {
			// A failed download ends the task as an empty result does: the progress view hides and a
			// later visibility change may try again.
			mWebImageView.setResultImage(null, false);

			if (mWebImageView.mOnLoadErrorListener != null) {
				mWebImageView.mOnLoadErrorListener.onLoadError(uri, e);
			}
		}

		@Override
		public void onCacheLoad(BitmapCacheEntry result) {
			mWebImageView.setResultImage(result.mBitmap, true);

			if (mWebImageView.mOnLoadListener != null) {
				mWebImageView.mOnLoadListener.onLoad(result.mBitmap);
			}
		}
	}

	/**
	 * Wraps the shared download task so a result is applied only to the view that still wants it.
	 */
	private static class WebImageViewDownloadImageTask
			extends
				calvizo.core.task.DownloadImageTask {

		private WebImageViewDownloadImageTask(ImageCache cache,
				boolean preferredConfig, int maxImageWidth,
				final OnDownloadImageListener onDownloadImageListener) {
			// The same listener fills all three listener slots; the superclass takes maxImageWidth
			// before the preferred-config flag, the reverse of this constructor.
			super(cache, maxImageWidth, preferredConfig,
					onDownloadImageListener, onDownloadImageListener,
					onDownloadImageListener);
		}

		@Override
		protected void onPostExecute(BitmapCacheEntry result) {
			// The cast holds because the constructor always passes an OnDownloadImageListener as
			// the load listener.
			final OnDownloadImageListener downloadImageListener = (OnDownloadImageListener) mOnLoadListener;
			final WebImageView webImageView = downloadImageListener.mWebImageView;
			// Compares the view's current URI with the URI this task ran for; when setUri changed
			// it meanwhile, the result is ignored and no callback fires.
			if (StringUtil.equals(webImageView.mUri, mUri)) {
				// if uri differs, cancel result
				super.onPostExecute(result);
			}
		}
	};

	/**
	 * Called with the bitmap after a cache hit or a completed download.
	 */
	public interface OnLoadListener {
		void onLoad(Bitmap bitmap);
	}

	/**
	 * Called after a failed download, once the default image has been shown.
	 */
	public interface OnLoadErrorListener {
		void onLoadError(String uri, Exception e);
	}

	@Deprecated
	public void setTransitionListener(TransitionListener listener) {
		mOnTransitionListener = listener;
	}

	public void setOnTransitionListener(OnTransitionListener listener) {
		mOnTransitionListener = listener;
	}

	/**
	 * oldDrawable is the progress image or its snapshot; the returned drawable is set on the image
	 * view in place of the bitmap.
	 */
	public interface OnTransitionListener {
		Drawable onTransition(Drawable oldDrawable, Drawable newDrawable);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	@Deprecated
	public void setOnErrorListener(OnLoadErrorListener listener) {
		setOnLoadErrorListener(listener);
	}

	public void setOnLoadErrorListener(OnLoadErrorListener listener) {
		mOnLoadErrorListener = listener;
	}

	@Deprecated
	public interface TransitionListener extends OnTransitionListener {
	}

	/**
	 * Width-bound cache listener kept for older callers; setImageConverter stores it as the view's
	 * ImageCacheListener.
	 */
	@Deprecated
	public static class ImageConverter
			extends
				calvizo.core.task.DownloadImageTask.ImageCacheListener {

		public ImageConverter(int maxImageWidth) {
			super(maxImageWidth);
		}

		public ImageConverter(WebImageView webImageView) {
			// Uses the view's width at construction time, so later setMaxImageWidth calls do not
			// reach this converter.
			this(webImageView.mMaxImageWidth);
		}
	}

	/**
	 * Older task that converts bytes with an ImageConverter and passes the bitmap to its view in
	 * onPostExecute.
	 */
	@Deprecated
	public static class DownloadImageTask
			extends
				calvizo.core.task.DownloadTask<Integer, BitmapCacheEntry> {

		protected WebImageView mWebImageView;
		protected ImageConverter mImageConverter;

		protected Bitmap.CompressFormat mCompressFormat = CompressFormat.JPEG;
		protected int mQuality = DEFAULT_IMAGE_QUALITY;

		public DownloadImageTask(Cache<BitmapCacheEntry> cache) {
			super(cache);
		}

		public DownloadImageTask(Cache<BitmapCacheEntry> cache,
				WebImageView webImageView) {
			this(cache);

			// Copies max age, converter, compress format and quality from the view at
			// construction, so later changes to the view do not reach this task.
			maxAge = webImageView.mMaxAge;
			mWebImageView = webImageView;
			if (webImageView.mImageCacheListener == null) {
				mImageConverter = new ImageConverter(webImageView);
			} else {
				// The view's cache listener is cast, so here it must be an ImageConverter or null.
				mImageConverter = (ImageConverter) webImageView.mImageCacheListener;
			}
			mCompressFormat = webImageView.mCompressFormat;
			mQuality = webImageView.mQuality;
		}

		public DownloadImageTask withWebImageView(WebImageView webImageView) {
			mWebImageView = webImageView;
			return this;
		}

		public DownloadImageTask withImageConverter(
				ImageConverter imageConverter) {
			mImageConverter = imageConverter;
			return this;
		}

		@Override
		public DownloadImageTask withMaxAge(long maxAge) {
			this.maxAge = maxAge;
			return this;
		}

		public DownloadImageTask withCompressFormat(
				Bitmap.CompressFormat compressFormat) {
			mCompressFormat = compressFormat;
			return this;
		}

		public DownloadImageTask withQuality(int quality) {
			mQuality = quality;
			return this;
		}

		@Override
		protected void onPostExecute(BitmapCacheEntry result) {
			// onPreShow receives null for a null result; unlike the newer task, no URI check is
			// made before the view is updated.
			Bitmap bitmap = mImageConverter
					.onPreShow(result == null ? null : result.mBitmap);

			if (mWebImageView != null) {
				mWebImageView.setResultImage(bitmap, false);
			}
		}

		@Override
		protected BitmapCacheEntry getContent(byte[] bytes) {
			final Bitmap bitmap = mImageConverter.onPreCache(bytes);

			// A null bitmap from onPreCache yields a null entry; otherwise the entry carries this
			// task's quality and compress format.
			final BitmapCacheEntry bitmapCacheEntry = bitmap == null ? null
					: new BitmapCacheEntry();

			if (bitmapCacheEntry != null) {
				bitmapCacheEntry.mBitmap = bitmap;
				bitmapCacheEntry.mQuality = mQuality;
				bitmapCacheEntry.mCompressFormat = mCompressFormat;
			}

			return bitmapCacheEntry;
		}

		@Override
		public Object clone() {
			// Builds a fresh task with the same cache, view, converter, max age, format and
			// quality.
			return new DownloadImageTask(cache).withWebImageView(mWebImageView)
					.withImageConverter(mImageConverter).withMaxAge(maxAge)
					.withCompressFormat(mCompressFormat).withQuality(mQuality);
		}
	}
}
