/*
 * Offers static helpers that load AdMob native and banner ads and report the result through
 * onAdLoadListener, plus onAdEventListener when one is given. For a native ad, the request is
 * posted to the main looper. When an ad arrives, a ViewBinder is chosen from the caller's list by
 * the mediation adapter's class name, and its layout is inflated as a NativeAdView. Each asset
 * view is then filled in its own try block, so a missing view skips just that asset, and the ad is
 * registered before the view goes to onSuccess. A banner ad is an AdView created and loaded at
 * once on the calling thread. deviceId turns the device's ANDROID_ID into an uppercase MD5 hex
 * string, and ViewBinder, made through its Builder, maps each ad asset to a view id in a layout.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class AdMobManager {

    private static final String TAG = "AdMobManager";

    // onSuccess receives either the filled NativeAdView or the loaded banner AdView. onFail
    // receives either the SDK's load error or an internal error built here when the native view
    // cannot be inflated.
    public interface onAdLoadListener {
        void onSuccess(View adView);
        void onFail(final LoadAdError loadAdError);
    }

    // Optional for both ad kinds; every callback site null-checks it before calling.
    public interface onAdEventListener {
        void onImpression();
        void onTap();
    }

    public static void loadNativeAd(@Nonnull Context context, @Nonnull String adUnitId, @Nonnull List<ViewBinder> viewBinderList, @Nonnull onAdLoadListener loadListener) {
        // Same as the full overload, with no impression or click reporting.
        loadNativeAd(context, adUnitId, viewBinderList, loadListener, null);
    }

    public static void loadNativeAd(@Nonnull Context context, @Nonnull String adUnitId, @Nonnull List<ViewBinder> viewBinderList, @Nonnull onAdLoadListener loadListener,  onAdEventListener eventListener) {
        //nullチェック
        if (context == null) return;
        // Density is read on the calling thread before the post. The ad callback writes it back
        // into the context's display metrics before inflating, so the layout is measured with the
        // density seen at call time.
        final float density = context.getResources().getDisplayMetrics().density;
        // ロードリクエスト
        new Handler(Looper.getMainLooper()).post(() -> new AdLoader.Builder(context, adUnitId).forNativeAd(nativeAd -> {
            if(context == null) return;
            // This class name decides both which binder is chosen and whether the body view shows
            // body or advertiser text.
            String mediationAdapterClassName=nativeAd.getResponseInfo().getMediationAdapterClassName();
            Log.d(TAG,"MediationAdapterClassName ... "+ mediationAdapterClassName);

            context.getResources().getDisplayMetrics().density = density;
            final LayoutInflater inflater = LayoutInflater.from(context);
            NativeAdView adView = null;
            ViewBinder binder = null;

            try {
                // The first binder whose type matches the mediation adapter wins. A Default binder
                // is kept as a fallback, and if several are listed the last one is used. With no
                // match and no Default, binder stays null, the NullPointerException is logged and
                // the ad is dropped and onFail is called.
                for (ViewBinder vb:viewBinderList){
                    if((vb.mediationType == ViewBinder.MediationType.Facebook && mediationAdapterClassName.contains("FacebookMediationAdapter"))
                            || (vb.mediationType == ViewBinder.MediationType.Google && mediationAdapterClassName.contains("AdMobAdapter"))
                            || (vb.mediationType == ViewBinder.MediationType.Five && mediationAdapterClassName.contains("FiveGADCustomEventNativeAd"))) {
                        binder = vb;
                        break;
                    } else if(vb.mediationType == ViewBinder.MediationType.Default) binder = vb;
                }
                // If the root of the chosen layout is not a NativeAdView, the cast fails. The
                // general catch then leaves adView null, which leads to onFail.
                adView = (NativeAdView) inflater.inflate(binder.layoutId, null);
            } catch (NullPointerException ne) {
                Log.e(TAG, "The layoutId has not been set.");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: when inflation fails, onFail receives ERROR_CODE_INTERNAL_ERROR together
            // with the ad's response info, and onSuccess is never called for that ad.
            if(adView == null) {
                loadListener.onFail(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Failed to inflate the ad view.", TAG, null, nativeAd.getResponseInfo()));
                return;
            }

            // 設定されていないViewは無視する
            try {
                ImageView iconImageView = adView.findViewById(binder.iconImageId);
                // requireNonNull turns an ad with no icon into a NullPointerException, so the icon
                // view is not registered.
                iconImageView.setImageDrawable(Objects.requireNonNull(nativeAd.getIcon()).getDrawable());
                adView.setIconView(iconImageView);
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The media view is registered straight from the lookup; no content is set on it
                // here.
                adView.setMediaView(adView.findViewById(binder.mainImageId));
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView headlineView = adView.findViewById(binder.titleId);
                headlineView.setText(nativeAd.getHeadline());
                adView.setHeadlineView(headlineView);
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView bodyView = adView.findViewById(binder.descriptionId);
                // For the Five adapter, the description view shows the advertiser string instead
                // of the body text.
                if(mediationAdapterClassName.contains("FiveGADCustomEventNativeAd")){
                    bodyView.setText(nativeAd.getAdvertiser());
                }else{
                    bodyView.setText(nativeAd.getBody());
                }

                adView.setBodyView(bodyView);
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView callToActionView = adView.findViewById(binder.callToActionId);
                // The CTA view gets text and is registered only when the ad has call-to-action
                // text; otherwise it keeps its layout text.
                if(!TextUtils.isEmpty(nativeAd.getCallToAction())) {
                    callToActionView.setText(nativeAd.getCallToAction());
                    adView.setCallToActionView(callToActionView);
                }
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView advertiserView = adView.findViewById(binder.advertiserId);
                advertiserView.setText(nativeAd.getAdvertiser());
                adView.setAdvertiserView(advertiserView);
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView storeView = adView.findViewById(binder.storeId);
                storeView.setText(nativeAd.getStore());
                adView.setStoreView(storeView);
            } catch (NullPointerException ne) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ad is attached only after every asset view has been registered, and then the
            // view goes to the caller, who must add it to the screen.
            adView.setNativeAd(nativeAd);
            loadListener.onSuccess(adView);
        }).withAdListener(new AdListener() {

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e(TAG, "Failed to load the ad.");
                // The same onFail is used for the inflation failure above, so callers cannot tell
                // the two apart except by the error itself.
                loadListener.onFail(error);

            }

            /**
             * Called when an impression is recorded for an ad.
             */
            @Override
            public void onAdImpression() {
                // 表示
                if(eventListener!=null)eventListener.onImpression();
            }

            /**
             * Called when an ad is clicked.
             */
            @Override
            public void onAdClicked() {
                // クリック
                if(eventListener!=null)eventListener.onTap();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build()));
    }

    public static void loadBannerAd(@Nonnull Context context, @Nonnull String adUnitId, @Nonnull AdSize size, @Nonnull onAdLoadListener loadListener) {
        loadBannerAd(context, adUnitId, size, loadListener, null);
    }

    // Unlike the native path, this runs on the caller's thread, with no Handler and no density
    // handling, and builds the AdView right away.
    public static void loadBannerAd(@Nonnull Context context, @Nonnull String adUnitId, @Nonnull AdSize size, @Nonnull onAdLoadListener loadListener, onAdEventListener eventListener) {
        final AdView adView = new AdView(context);

        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The background color is set only once an ad has loaded. adView is final and
                // already assigned here.
                if(adView != null) { adView.setBackgroundColor(Color.parseColor("#F4F4F4")); }
                // The same AdView that was created above goes to the caller, who must place it in
                // a layout.
                loadListener.onSuccess(adView);
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e(TAG, "Failed to load the ad.\n" + error);
                loadListener.onFail(error);

            }

            /**
             * Called when an impression is recorded for an ad.
             */
            @Override
            public void onAdImpression() {
                // 表示
                if(eventListener!=null)eventListener.onImpression();
            }

            /**
             * Called when an ad is clicked.
             */
            @Override
            public void onAdClicked() {
                // クリック
                if(eventListener!=null)eventListener.onTap();
            }
        });
        // Loading starts only after the listener is set, so no load, impression or click callback
        // is missed.
        adView.loadAd(new AdRequest.Builder().build());
    }

    // Example: MD5 gives 16 bytes, which become 32 uppercase hex characters. A null context
    // returns "".
    @Nonnull
    public static final String deviceId(Context context) {
        if(context == null) return "";
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset.
            digest.update(androidId.getBytes());
            byte md5[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5.length; i++) {
                // Masking with 0xFF reads the byte as unsigned, so byte -16 becomes "f0". Byte 10
                // becomes "a", which the loop below pads to "0a".
                String hexStr = Integer.toHexString(md5[i] & 0xFF);
                while (hexStr.length() < 2) {
                    hexStr = "0" + hexStr;
                }
                hexString.append(hexStr);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    // Names which view ids in a native ad layout receive which assets, and which mediation adapter
    // the layout serves.
    public static class ViewBinder {

        public enum MediationType {
            Default, Facebook, Google, Five
        }
        /**
         * These fields are package-private and read directly by loadNativeAd. Any id the builder
         * never set stays 0.
         */
        final MediationType   mediationType;           //メディエーションタイプ
        final int             layoutId;                //仮表示用レイアウト XMLのルートViewはNativeAdViewにすること
        final int             titleId;                   //タイトルのViewId
        final int             descriptionId;             //説明文のViewId
        final int             callToActionId;            //ボタンのViewId
        final int             mainImageId;               //メイン画像のViewId
        final int             iconImageId;              //アイコン画像のViewId
        final int             advertiserId;              //広告主表記のViewId
        final int             storeId;                   //ストア表記のViewId
        /**
         * loadNativeAd does not read the extras.
         */
        final Map<String, Integer> extras;

        private ViewBinder(Builder builder) {
            mediationType    = builder.mediationType;
            layoutId         = builder.layoutId;
            titleId          = builder.titleId;
            descriptionId    = builder.descriptionId;
            callToActionId   = builder.callToActionId;
            mainImageId      = builder.mainImageId;
            iconImageId      = builder.iconImageId;
            advertiserId     = builder.advertiserId;
            storeId          = builder.storeId;
            extras           = builder.extras;
        }

        public static final class Builder {

            private final MediationType mediationType;
            private final int           layoutId;
            private int                 titleId;
            private int                 descriptionId;
            private int                 callToActionId;
            private int                 mainImageId;
            private int                 iconImageId;
            private int                 advertiserId;
            private int                 storeId;
            /**
             * Both constructors replace this empty map with a HashMap, so addExtra can add to it.
             */
            private Map<String, Integer> extras = Collections.emptyMap();

            /**
             * Uses the Default type, which loadNativeAd keeps as the fallback when no
             * adapter-specific binder matches.
             */
            public Builder(int layoutId) {
                this.mediationType = MediationType.Default;
                this.layoutId          = layoutId;
                this.extras                = new HashMap<String, Integer>();
            }

            /**
             * The type given here is matched against the ad's mediation adapter class name in
             * loadNativeAd.
             */
            public Builder(@Nonnull MediationType mediationType, int layoutId) {
                this.mediationType = mediationType;
                this.layoutId          = layoutId;
                this.extras                = new HashMap<String, Integer>();
            }

            public final Builder titleId(int titleId) {
                this.titleId = titleId;
                return this;
            }

            public final Builder descriptionId(int descriptionId) {
                this.descriptionId = descriptionId;
                return this;
            }

            public final Builder callToActionId(int callToActionId) {
                this.callToActionId = callToActionId;
                return this;
            }

            public final Builder mainImageId(int mainImageId) {
                this.mainImageId = mainImageId;
                return this;
            }

            public final Builder iconImageId(int iconImageId) {
                this.iconImageId = iconImageId;
                return this;
            }

            public final Builder advertiserId(int advertiserId) {
                this.advertiserId = advertiserId;
                return this;
            }

            public final Builder storeId(int storeId) {
                this.storeId = storeId;
                return this;
            }

            /**
             * Adds Map of extras to allow for custom layouts
             *
             * @param extras map of extras to be added
             * @return this builder
             */
            public final Builder addExtras(Map<String, Integer> extras) {
                // Replaces any extras added earlier with a copy of the given map. Later addExtra
                // calls add to that copy.
                this.extras = new HashMap<String, Integer>(extras);
                return this;
            }

            /**
             * Adds a specific extra to allow for custom layouts
             *
             * @param key of extra to be added
             * @param value of extra to be added
             * @return this builder
             */
            public final Builder addExtra(String key, int value) {
                // Putting a key that already exists overwrites its earlier value.
                extras.put(key, value);
                return this;
            }

            /**
             * The id values are copied into the binder's final fields, but the extras map is
             * shared by reference. An addExtra on this builder after build therefore also changes
             * the built binder.
             */
            public final ViewBinder build() {
                return new ViewBinder(this);
            }
        }
    }
}
