/*
 * Sets up the app process: it installs multidex before anything else, then in onCreate starts
 * Crashlytics, queues an advertising-ID lookup through SingleLineOperator, initialises
 * R2ExceptionHandler and DeployGate, and hands the application context to GoogleTrackerAccesser
 * and TwitterDao. Separately, getTracker lazily builds and caches one Google Analytics tracker per
 * TrackerName, picking the analytics property by tracker kind.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.deploygate.sdk.DeployGate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.db.dao.TwitterDao;
import jp.co.solnevan.mtl.osharetenki.lib.GoogleTrackerAccesser;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.dm.extension.utils.DeployUtils;
import jp.daldalor.iqon.ad.Config;

import calvizo.sds.R2ExceptionHandler;

public class RecruitWeatherApplication extends MultiDexApplication {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-1";
    private static final String PROPERTY_ID_FOR_ERROR = "UA-XXXXXXXX-2";
    private static final String className = RecruitWeatherApplication.class.getSimpleName();

	public static int GENERAL_TRACKER = 0;
	public enum TrackerName {
		APP_TRACKER,
		ERROR_TRACKER;
	}

    /**
     * Holds at most one Tracker per kind, because it is only touched inside the synchronized
     * getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public RecruitWeatherApplication() {
        DeployUtils.d(className, "Application construct");
    }

    synchronized public Tracker getTracker(TrackerName id) {

    	// The first request for a kind builds its tracker, and later requests return the cached
    	// instance.
    	if (!mTrackers.containsKey(id)) {
    		String property_id = PROPERTY_ID;
    		//エラー用のトラッカーと通常使用のトラッカーを分けるためにつかう
    		if(id.equals(TrackerName.APP_TRACKER)) {
    			property_id = PROPERTY_ID;
    		} else {
    			// Every kind other than APP_TRACKER, which here means ERROR_TRACKER, reports to
    			// the error property.
    			property_id = PROPERTY_ID_FOR_ERROR;
    		}

    		GoogleAnalytics analytics;
    		try {
    			analytics = GoogleAnalytics.getInstance(this);
    		} catch (SecurityException e) {
    			// Nothing is cached on this path, so a later call retries creation, and callers
    			// must cope with a null tracker.
    			return null;
    		}

    		Tracker t = analytics.newTracker(property_id);
    		//広告 ID を追跡する
    		t.enableAdvertisingIdCollection(true);
            mTrackers.put(id, t);
        }
        return mTrackers.get(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fabric（Crashlytics）の初期化
        Fabric.with(this, new Crashlytics());

        // 広告 ID の取得
        SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation(){
            @Override
            public void operate() {
                try {
                    Config adConfig = Config.getInstance(getApplicationContext());
                    // Failures of this lookup are caught below and ignored, which leaves the ad
                    // Config without an advertising ID.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    if (adConfig != null && adInfo != null) {
                        adConfig.setAdvertisingId(adInfo.getId());
                    }
                } catch (IOException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                } catch (GooglePlayServicesRepairableException e) {
                }
            }
        });

        DeployUtils.d(className,"Application onStart");

        R2ExceptionHandler.init(this);

	    // DeployGate を初期化する
	    try {
            // Both catches swallow the failure so the app still starts when DeployGate cannot be
            // installed.
            DeployGate.install(this);
        } catch (IllegalStateException e) {
            // DeployGate は利用不可
        } catch (RuntimeException e) {
            // DeployGate は利用不可
        }

        // GA 追跡をする際に使うものをセット
        GoogleTrackerAccesser.setContext(getApplicationContext());

        // TwitterDao で使う Context をセット
        TwitterDao.setContext(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before onCreate, so that classes in secondary dex files can be
        // loaded by the startup code.
        MultiDex.install(this);
    }

}
