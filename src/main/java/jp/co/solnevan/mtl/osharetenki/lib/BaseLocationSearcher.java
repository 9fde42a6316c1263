/*
 * Shared base for location searchers: it checks that device location is on, runs a ten-second
 * timeout, and turns a position into area JSON through WeatherAPI's GPS search. Subclasses
 * override connectLocation and stopLocationService to start and stop their own location source,
 * and they pass each fix to setLocation. setLocation stops the timer and the source before the
 * network call. Results reach BaseSearcherListener.onGetLocation, with null for a timeout, a
 * failure or an unusable response. cancel sets mCancelFlg, which the timeout and the response path
 * check before reporting.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.core.location.LocationManagerCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseLocationSearcher {

    public interface BaseSearcherListener {
        void onGetLocation(String json);

        void onLocationSearchCustomDialogClosed();
    }

    public final static String TAG = "BaseLocationSearcher";

    /**
     * The timeout and dialog paths call this without a null check, so the listener given to the
     * constructor must be non-null for them.
     */
    protected BaseSearcherListener mListener;
    protected BaseFragment mBaseFragment;
    private String mTag;
    /**
     * Milliseconds counted by the timeout timer, advanced by 1000 on each tick.
     */
    private long mTime;
    /**
     * Set by cancel and cleared by connectLocation.
     */
    public boolean mCancelFlg;
    private Timer mLocationTimer;

    public BaseLocationSearcher(String tag, BaseFragment baseFragment, BaseSearcherListener listener) {
        mTag = tag;
        mBaseFragment = baseFragment;
        mListener = listener;
    }

    /**
     * Only clears the cancel flag and checks settings. Subclasses call it first and start their
     * own location source only when it returns true.
     */
    public boolean connectLocation(Activity activity) {
        mCancelFlg = false;

        boolean isLocationEnabled = checkLocationSettings(activity);

        return isLocationEnabled;
    }

    /**
     * When location is off, or the LocationManager service is unavailable, the settings dialog is
     * shown and false is returned.
     */
    private boolean checkLocationSettings(Activity activity) {

        LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && LocationManagerCompat.isLocationEnabled(manager)) {
            return true;
        }

        showLocationSettingsDialog(activity);
        return false;
    }

    /**
     * The dialog carries mTag and is shown through the owning fragment.
     */
    protected void showLocationSettingsDialog(Activity activity) {
        CustomDialogFragment dialog = DialogCollection.getTurnOnLocationGpsDialog(activity.getApplicationContext(), mTag,
                240);
        mBaseFragment.showCustomDialogFragment(dialog);
    }

    /**
     * Opens the system location settings screen, then closes the dialog and notifies the listener
     * the same way a plain close does.
     */
    public void onClickTurnOnLocationGpsDialog(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        onCloseCustomDialog();
    }

    public void onCloseCustomDialog() {
        mBaseFragment.closeCustomDialogFragment();
        mListener.onLocationSearchCustomDialogClosed();
    }

    /**
     * The daemon timer fires at once and then every 1000 ms. Each tick is posted to a Handler
     * bound to the thread calling this method, so that thread needs a Looper. Ticks see mTime 0,
     * 1000, …, 10000, so the eleventh tick, about ten seconds in, stops the search and reports
     * null unless cancelled.
     */
    public void measureLocation() {
        // タイマーキック
        mLocationTimer = new Timer(true);
        mTime = 0; // 経過時間

        final Handler handler = new Handler();
        mLocationTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (mTime >= 10000) {
                            // Subclasses override stopLocationService, so this call also stops
                            // their location source.
                            stopLocationService();
                            if (!mCancelFlg) {
                                mListener.onGetLocation(null);
                            }
                        }
                        mTime += 1000;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Cancelling and purging drops any queued tasks, and nulling the field makes a second call a
     * no-op.
     */
    protected void stopLocationService() {
        if (mLocationTimer != null) {
            mLocationTimer.cancel();
            mLocationTimer.purge();
            mLocationTimer = null;
        }
    }

    protected void setLocation(BaseFragment baseFragment, Location location) {
        // A null fragment or location is ignored without stopping the timer or the source.
        if (baseFragment == null || location == null) {
            return;
        }

        // Stopping first ends the timeout, so it cannot report null while the GPS search is in
        // flight, and it also stops the subclass's source.
        stopLocationService();

        // get latitude and longitude of the location
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (mListener != null)
                    mListener.onGetLocation(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mListener != null) {
                    String json_string = null;
                    try{
                        json_string = response.body().string();
                        {
                            // currently, search response contains overseas area.
                            // so remove area data from outside of Japan therefore overseas area data should remove from search result.
                            JSONObject response_object = new JSONObject(json_string);
                            JSONObject data_object = response_object.getJSONObject("data");
                            JSONArray array = data_object.getJSONArray("item");
                            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // A missing is_japan throws. Any parse error lands in the catch
                                // below, which reports null to the listener.
                                if (obj.getBoolean("is_japan"))
                                    list.add(obj);
                            }
                            // The item array is rebuilt from the Japan entries only. When none
                            // remain, a single fixed area entry takes their place, so a successful
                            // parse always yields at least one item.
                            data_object.remove("item");
                            if (list.size() > 0)
                                data_object.put("item", new JSONArray(list));
                            else{
                                String json = "{\n" +
                                        "\"index\": 0,\n" +
                                        "\"is_japan\": true,\n" +
                                        "\"mets_code\": \"003006003017\",\n" +
                                        "\"name\": \"新宿区\",\n" +
                                        "\"pref_code\": \"003006\",\n" +
                                        "\"pref_name\": \"東京都\",\n" +
                                        "\"lat\": \"35.68638888888889\",\n" +
                                        "\"lon\": \"139.695\"\n" +
                                        "}";
                                list.add(new JSONObject(json));
                                data_object.put("item", new JSONArray(list));
                            }

                            json_string = response_object.toString();
                        }
                    }
                    catch(Exception ex){
                        Log.d(TAG, ex.toString());
                        json_string = null;
                    }
                    // Parsing runs before the status check. On an unsuccessful status or a parse
                    // error the listener receives null.
                    if (!mCancelFlg)
                        mListener.onGetLocation(!response.isSuccessful() ? null : json_string);
                }
            }
        };

        // Without an activity, no request is sent and the listener is never called. The timer is
        // already stopped, so no timeout report follows either.
        Context context = baseFragment.getWeatherActivity() != null ? baseFragment.getWeatherActivity().getApplicationContext() : null;
        if (context != null) {
            WeatherAPI.getGPSSearchAPI(context, callback, latitude, longitude);
        }
    }

    /**
     * Stops the timer and the source. A GPS search already sent still completes, but its response
     * is not passed on because of the flag check.
     */
    public void cancel() {
        mCancelFlg = true;

        stopLocationService();
    }

}
