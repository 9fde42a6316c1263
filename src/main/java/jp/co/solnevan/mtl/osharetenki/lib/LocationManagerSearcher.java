/*
 * Finds the device position through the platform LocationManager. It prefers a recent cached fix
 * and otherwise requests updates from the best enabled provider. Each fix goes to the base class's
 * setLocation, whose call to stopLocationService also unregisters this listener.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;

import jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment;

public class LocationManagerSearcher extends BaseLocationSearcher implements LocationListener {

    public final static String TAG = "LocationManagerSearcher";

    private LocationManager mLocationManager;

    public LocationManagerSearcher(String tag, BaseFragment baseFragment,
                                   BaseSearcherListener listener) {
        super(tag, baseFragment, listener);
    }

    @Override
    public boolean connectLocation(Activity activity) {

        boolean isLocationEnabled = super.connectLocation(activity);
        if (!isLocationEnabled) {
            return false;
        }

        mLocationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }

        Criteria criteria = new Criteria();
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        // Bearing, speed and altitude are not required, and only enabled providers are considered.
        // A null result means no provider fits, and the search is not started.
        String bestProvider = mLocationManager.getBestProvider(criteria, true);
        if (bestProvider == null) {
            return false;
        }

        // 前回の場所情報が取得できていれば
        Location lastLocation = mLocationManager.getLastKnownLocation(bestProvider);
        if (lastLocation != null) {
            // 5分以内なら前回の情報を使う
            Date date = new Date();
            long interval = date.getTime() - lastLocation.getTime();
            // Example: a fix taken 4 minutes ago gives 240000 ms, within 300000, so it is reused.
            // This path returns false even though the area lookup has started, so false here does
            // not mean failure.
            if (interval <= 5 * 60 * 1000) {
                setLocation(mBaseFragment, lastLocation);
                return false;
            }
        }

        // 無効になっていたら表示
        boolean isEnabled = mLocationManager.isProviderEnabled(bestProvider);
        if (!isEnabled) {
            showLocationSettingsDialog(activity);
            return false;
        }

        // 現在地を取得(60秒毎に確認,移動量指定なし)
        //noinspection ResourceType
        mLocationManager.requestLocationUpdates(bestProvider, 60000, 0, this);
        return true;
    }

    @Override
    protected void stopLocationService() {
        super.stopLocationService();

        // Unregisters this listener and drops the manager, so a second stop is a no-op.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // There is no first-fix guard here. setLocation's stop removes updates once a fix is
        // accepted.
        if (mCancelFlg) {
            return;
        }

        setLocation(mBaseFragment, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
