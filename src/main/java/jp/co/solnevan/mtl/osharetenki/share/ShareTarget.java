/*
 * Base for sharing a captured view image, or plain text, to apps whose package name contains a
 * keyword. ShareToFacebook's share first calls captureShareImage, which renders shareView into a
 * 600×600 JPEG, saves it and registers it in the MediaStore to fill mShareImageUri. It then calls
 * shareWith, which builds one send intent per matching app and opens a chooser. The chooser
 * reports the picked app to ShareBroadcastReceiver, which records the first share to a Twitter or
 * Facebook package in preferences. mExecutionFlag acts as a busy flag that the error paths here
 * reset to false.
 */
package jp.co.solnevan.mtl.osharetenki.share;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

import androidx.core.app.ShareCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.ShareSendDialogFragment;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SdFileUtils;

public abstract class ShareTarget {
    private static final int COMPRESS_QUALITY = 95;
    private static final int SHARE_IMAGE_WIDTH = 600;
    private static final int SHARE_IMAGE_HEIGHT = 600;
    protected RecruitWeatherBaseActivity mActivity;
    protected Fragment                   fragment;
    protected String                     shareMessage;
    protected View  shareView;
    protected Uri   mShareImageUri;
    protected File  mShareImageFile;
    /**
     * Set by callers through setExecution; showErrorMessageDialog clears it.
     */
    private boolean mExecutionFlag = false;

    //-----------------------------------------------------------------------------

    public ShareTarget(RecruitWeatherBaseActivity activity, Fragment fragment, String shareMessage, View shareView, Uri shareImageUri) {
        this.mActivity     = activity;
        this.fragment      = fragment;
        this.shareMessage  = shareMessage;
        this.shareView     = shareView;
        this.mShareImageUri = shareImageUri;
    }

    //-----------------------------------------------------------------------------

    public void setExecution(boolean flag) {
        this.mExecutionFlag = flag;
    }

    public boolean isExecution(){
        return this.mExecutionFlag;
    }

    public abstract void share(String tag,boolean canceledOnTouchOutside);

    public void destroy() {

    }

    //-----------------------------------------------------------------------------

    /**
     * シェア用の画像を作成.
     */
    protected boolean captureShareImage(String tag, boolean canceledOnTouchOutside) {
        // A preset URI or a missing view both count as success, so the share goes ahead with
        // whatever URI is set, possibly none, and shareWith then sends plain text.
        if (mShareImageUri != null) {
            return true;
        }
        if (shareView == null) {
            return true;
        }

        // Turning the cache off then on throws away any stale drawing cache, so the capture shows
        // the view as it is now.
        shareView.setDrawingCacheEnabled(false);
        shareView.setDrawingCacheEnabled(true);
        Bitmap cache = shareView.getDrawingCache(true);
        Bitmap bitmap = null;
        if (cache != null) {
            Matrix matrix = new Matrix();
            // Width and height are scaled separately, so every view becomes exactly 600×600; a
            // 1080×1920 view gets factors 0.556 and 0.3125, which changes its aspect ratio.
            float scale = (float) SHARE_IMAGE_WIDTH / (float) cache.getWidth();
            matrix.postScale(scale, (float) SHARE_IMAGE_HEIGHT / (float) cache.getHeight());
            try {
                bitmap = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(),
                        cache.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                // A first OutOfMemoryError only requests a GC; the same call is then retried once,
                // and a second failure shows the out-of-memory finish dialog and returns false.
                System.gc();
            }
            // 失敗したらリトライ
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(),
                            cache.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    mActivity.showOutOfMemoryErrorFinishDialog(tag, canceledOnTouchOutside);
                    return false;
                }
            }
            if (! cache.isRecycled()) {
                cache.recycle();
            }
        }
        if (bitmap != null) {
            // Saved at quality 95 under a fixed file name; if saving fails, imagePath is null,
            // mShareImageUri stays null and the method still returns true.
            String imagePath = SdFileUtils.saveBitmapToSd(
                    mActivity, bitmap, "osharetenki_share.jpg",
                    COMPRESS_QUALITY);
            if (imagePath != null) {
                mShareImageFile = new File(imagePath);
                mShareImageUri = SdFileUtils.insertMediaStore(mActivity, mShareImageFile);
            }
            if (! bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // キャッシュの破棄
        shareView.destroyDrawingCache();

        return true;
    }


    protected void showErrorDialog() {
        showErrorMessageDialog(null);
        // フラグの初期化
        setExecution(false);
    }
    
    /**
     * エラーメッセージダイアログの表示
     * @param message
     */
    protected void showErrorMessageDialog(String message) {
        if (mActivity == null) {
            return ;
        }
        // The loading indicator is closed before the error dialog is shown.
        mActivity.closeLoading();
        
        CustomDialogFragment fragment =
                DialogCollection.getShareSendErrorDialog(
                        mActivity.getApplicationContext(),
                        ShareSendDialogFragment.TAG, false,
                        message, 70);

        mActivity.showCustomDialogFragment(fragment);
        setExecution(false);
    }

    protected void shareWith(String keyword, String message) {
        if (mActivity == null) {
            return;
        }
        List<Intent> targetShareIntents = new ArrayList<>();
        // Candidates are the apps that accept ACTION_SEND of image/png, queried even when only
        // text will be sent.
        List<ResolveInfo> resolveInfos = mActivity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/png"), 0);
        for (ResolveInfo resInfo : resolveInfos) {
            Intent intent;
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(mActivity);
            builder.setText(message);
            if (mShareImageUri != null) {
                builder.setType("image/png");
                builder.addStream(mShareImageUri);
            } else {
                builder.setType("text/plain");
            }
            intent = builder.getIntent()
                    .setPackage(resInfo.activityInfo.packageName);
            // The package name is lowercased but the keyword is not, so callers must pass the
            // keyword in lower case; any package containing it matches.
            if (resInfo.activityInfo.packageName.toLowerCase().contains(keyword)) {
                targetShareIntents.add(intent);
            }
        }
        // When no app matches, the not-found error is shown, and showErrorMessageDialog also
        // clears the execution flag.
        if (targetShareIntents.isEmpty()) {
            showErrorMessageDialog(mActivity.getString(R.string.popup_error_share_not_found_app_text));
        } else {
            // The chooser fills in EXTRA_CHOSEN_COMPONENT, which an immutable PendingIntent drops, so
            // it stays mutable (said explicitly from S on).
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(mActivity, ShareBroadcastReceiver.class), flags);
            // The first matching intent becomes the chooser target and the rest are offered as
            // initial intents; the IntentSender lets the chooser report the picked component to
            // ShareBroadcastReceiver.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "シェアするアプリを選択してください", pIntent.getIntentSender());
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
            mActivity.startActivity(chooserIntent);
        }
    }
    
    public static class ShareBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

                ComponentName name = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                String packageName = name.getPackageName();
                // Any package name containing "twitter" or "facebook" updates the same shared key.
                if (packageName.contains("twitter") || packageName.contains("facebook")) {
                    shareFirst(context, "share_first_twitter_facebook_");
                }

        }

        private void shareFirst(Context context, String key) {
            // Moves the key from 0 to 1 only once; later shares leave it at 1.
            int shareFlag = PreferenceUtils.getInt(context, key, 0);
            if (shareFlag == 0) {
                PreferenceUtils.putInt(context, key, 1);
            }
        }
    }

}
