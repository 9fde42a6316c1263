/*
 * Loads images as bitmaps through Glide, either straight into an ImageView or into a callback.
 * Each load wraps the path in a GlideUrl whose cache key is the caller's key when one is given,
 * otherwise what S3Manager.getURLWithoutQuery returns for the path. Every cancelAndLoad overload
 * funnels into the five-argument version. getBitmap uses the same keying but reports through
 * OnGetBitmapListener instead of a view.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.co.solnevan.mtl.osharetenki.api.S3Manager;

/**
 * Glideのラッパークラス
 */
public class GlideWrapper {
    public static void preload(Context context, String path) {
        preload(context, path, null, null);
    }

    public static void preload(Context context, String path, String key) {
        preload(context, path, key, null);
    }

    public static void preload(Context context, String path, String key, RequestListener<Bitmap> listener) {
    }

    /**
     * Uri overloads pass path.toString() and a null key, so the cache key always falls back to the
     * one derived from the path.
     */
    public static void cancelAndLoad(Context context, Uri path, ImageView view) {
        cancelAndLoad(context, path.toString(), null, view, null);
    }

    public static void cancelAndLoad(Context context, Uri path, ImageView view, RequestListener<Bitmap> listener) {
        cancelAndLoad(context, path.toString(), null, view, listener);
    }

    public static void cancelAndLoad(Context context, String path, ImageView view) {
        cancelAndLoad(context, path, null, view, null);
    }

    public static void cancelAndLoad(Context context, String path, ImageView view, RequestListener<Bitmap> listener) {
        cancelAndLoad(context, path, null, view, listener);
    }

    public static void cancelAndLoad(Context context, String path, String key, ImageView view) {
        cancelAndLoad(context, path, key, view, null);
    }

    /**
     * Returns silently when context, path or view is null, so nothing is loaded and the listener
     * is never called.
     */
    public static void cancelAndLoad(Context context, final String path, final String key, ImageView view, RequestListener<Bitmap> listener) {
        if (context == null || path == null || view == null) {
            return;
        }

        // Only the cache key is overridden; Glide still fetches the full path, so two paths that
        // map to the same key share one cached image.
        GlideUrl url = new GlideUrl(path) {
            @Override
            public String getCacheKey() {
                if (key != null) {
                    return key;
                } else {
                    return S3Manager.getURLWithoutQuery(path);
                }
            }
        };
        // Loading into a view makes Glide clear any earlier request on that same view first. This
        // keeps a reused view from later showing an older image. dontAnimate makes the bitmap
        // appear with no transition.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .listener(listener)
            .dontAnimate()
            .into(view);
    }

    /**
     * A null context or path returns without any callback. Otherwise the listener is called on
     * every path without a null check, so it must not be null.
     */
    public static void getBitmap(Context context, final String path, final String key, OnGetBitmapListener listener) {
        if (context == null || path == null) {
            return;
        }

        GlideUrl url = new GlideUrl(path) {
            @Override
            public String getCacheKey() {
                if (key != null) {
                    return key;
                } else {
                    return S3Manager.getURLWithoutQuery(path);
                }
            }
        };
        
        // Copied to a final local so the anonymous RequestListener below can capture it.
        final OnGetBitmapListener finalListener = listener;
        RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // エラーの場合はnullを渡す
                finalListener.onGetBitmap(null);
                // Returning false lets Glide go on to notify the request's target after the
                // callback has been given null.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Bitmapをリスナーに渡す
                finalListener.onGetBitmap(resource);
                // Returning false here too leaves Glide's normal delivery of the resource to the
                // target unchanged.
                return false;
            }
        };

        // The future from submit() is not kept, so the bitmap arrives only through the listener.
        // If starting the request throws, the listener is called with null.
        try {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(requestListener)
                .submit();
        } catch (Exception e) {
            // エラーの場合はnullを渡す
            finalListener.onGetBitmap(null);
        }
    }

    /**
     * Bitmap取得用のリスナークラス
     */
    public interface OnGetBitmapListener {
        /**
         * Bitmap取得通知
         *
         * @param bitmap
         */
        void onGetBitmap(Bitmap bitmap);
    }
}
