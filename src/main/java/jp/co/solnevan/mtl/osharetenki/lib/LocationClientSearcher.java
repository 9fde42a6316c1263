/*
 * Finds the device position through the fused location provider of Google Play services and passes
 * the first fix to the base class's setLocation for the area lookup. connectLocation checks Play
 * services and device location, then connects a GoogleApiClient. onConnected then checks location
 * settings, and updates are requested with this object as listener only when that check succeeds.
 * A settings problem either launches the system resolution flow or ends the search.
 * stopLocationService tears down both the base timer and the client.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragment;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

public class LocationClientSearcher extends BaseLocationSearcher implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Listeners given to this searcher must implement this subinterface, because connectLocation
     * casts mListener to it when Play services are unavailable.
     */
    public interface LocationClientSearcherListener extends BaseSearcherListener {
        void onGooglePlayServicesUnavailable();
    }

    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Lets only the first fix per connection reach setLocation. It is reset in onConnected.
     */
    private boolean mIsLocationChanged;

    public LocationClientSearcher(String tag, BaseFragment baseFragment,
                                  BaseSearcherListener listener) {
        super(tag, baseFragment, listener);
    }

    /**
     * Returns true only after a connect has been started. Every false return leaves no location
     * request pending from this call.
     */
    public boolean connectLocation(Activity activity) {

        if (activity == null) {
            return false;
        }
        mActivity = activity;

        // check availability of google play service
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mActivity.getApplicationContext());
        // The listener is notified before any recovery is tried, so it hears of the problem even
        // if the dialog then resolves it.
        if (result != ConnectionResult.SUCCESS) {
            ((LocationClientSearcherListener) mListener).onGooglePlayServicesUnavailable();

            // ユーザが解決できるエラーか確認
            boolean isSolvable = googleAPI.isUserResolvableError(result);
            if (isSolvable) {
                // ユーザが解決できるエラーの場合には解決ダイアログを表示して、ユーザに修正を促す
                boolean isResolving = googleAPI.showErrorDialogFragment(mActivity, result,
                        10000);

                // When the dialog is shown, the call ends here without a toast.
                if (isResolving) {
                    return false;
                }
                // 解決ダイアログ表示に失敗した場合、エラー文言表示
            }
            // ユーザが解決できないエラーの場合、エラー文言をToastで表示して終了
            String errorString = GoogleApiAvailability.getInstance().getErrorString(result);
            Toast.makeText(mActivity, errorString, Toast.LENGTH_LONG).show();
            return false;
        }

        // Google Play services は利用可能
        boolean isLocationEnabled = super.connectLocation(mActivity);
        if (!isLocationEnabled) {
            return false;
        }


        // A client lasts only until stopLocationService or onConnectionSuspended clears it, so a
        // new one is built after either.
        if (mGoogleApiClient == null) {
            Context context = mActivity.getApplicationContext();

            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // 現在地を取得
        mGoogleApiClient.connect();

        return true;
    }

    @Override
    protected void stopLocationService() {
        super.stopLocationService();

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reset for each connection so that the first fix after this connect is accepted.
        mIsLocationChanged = false;

        checkLocationSettings();
    }

    /**
     * Balanced-power accuracy, with updates every 5000 ms that may arrive as often as every 16 ms.
     * The request is built twice with the same values: once for the settings check and once for
     * the update request.
     */
    private LocationRequest createLocationRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(16);
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        builder.setAlwaysShow(true);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                int statusCode = status.getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, createLocationRequest(), LocationClientSearcher.this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // The client and timer are torn down before the resolution screen opens,
                        // so no search continues while it is shown.
                        stopLocationService();
                        try {
                            int requestCode = 0;
                            if(mBaseFragment instanceof SelectAreaFragment) {
                                requestCode = 10002;
                            } else {
                                requestCode = 10001;
                            }

                            status.startResolutionForResult(mActivity, requestCode);

                            // The flag is stored only after startResolutionForResult returns
                            // without throwing.
                            TempPreferenceUtils.setImproveLocationAccuracy(mActivity.getApplicationContext(), true);
                        } catch (IntentSender.SendIntentException e) {
                            // If the resolution cannot be launched, the search ends. The timer is
                            // stopped too, so the listener receives no timeout null and no result.
                            finishLocationSearch();
                        }
                        break;
                    // Any other status ends the search in the same way, without calling the
                    // listener.
                    default:
                        finishLocationSearch();
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The client is disconnected and dropped. The next connectLocation builds a new one.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection ends the search without notifying the listener.
        finishLocationSearch();
    }

    private void finishLocationSearch() {
        stopLocationService();
    }

    @Override
    public synchronized void onLocationChanged(Location location) {

        if (mCancelFlg || mIsLocationChanged) {
            return;
        }
        mIsLocationChanged = true;

        setLocation(mBaseFragment, location);
    }

}
