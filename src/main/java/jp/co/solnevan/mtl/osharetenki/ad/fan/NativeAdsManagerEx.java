/*
 * Extends the Facebook Audience Network native ads manager so that one batch of loaded ads is
 * split into several slots, each capped at its own requested count. On a successful load, the
 * inner listener copies up to the total requested number of ads into nativeAdList, shuffles them
 * into allocatedFanList, and then notifies the custom listener. All list access and the isLoading
 * flag go through one static lock shared by every instance. Callers read slots through get(index)
 * and can redistribute the same ads with shuffle(); expiry is measured from construction time.
 */
package jp.co.solnevan.mtl.osharetenki.ad.fan;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.solnevan.mtl.osharetenki.ad.AdNetworkData;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class NativeAdsManagerEx extends NativeAdsManager {

    public static final String TAG = NativeAdsManagerEx.class.getSimpleName();

    /**
     * Static, so loads and reads in different instances serialize with each other, not just within
     * one instance.
     */
    private static final Object syncObject = new Object();

    private Context context;
    private CustomListener listener;

    private int requestedAllNumber;
    private ArrayList<Integer> requestedEachNumbers;
    private ArrayList<AdNetworkData> nativeAdList = new ArrayList<>();
    /**
     * Holds one slot per entry of requestedEachNumbers, at the same index. The slots are created
     * once here and only cleared in allocate, so a list returned by get keeps its identity but its
     * contents change.
     */
    private ArrayList<ArrayList<AdNetworkData>> allocatedFanList = new ArrayList<>();
    /**
     * Taken once from server time. Reloading does not reset it, so isExpired counts from
     * construction.
     */
    private long createdAt;
    private boolean isLoading = false;

    public interface CustomListener {
        public void onLoaded();
    }

    public NativeAdsManagerEx(Context context, String placementId, int numAdsRequested, ArrayList<Integer> numberList) {
        super(context, placementId, numAdsRequested);

        this.context = context;
        requestedAllNumber = numAdsRequested;
        requestedEachNumbers = numberList;

        createdAt = PreferenceUtils.getServerTime(context);

        // With a null numberList no slots exist, so allocate places nothing and get returns null
        // for every index.
        if (requestedEachNumbers != null) {
            for (Integer num: requestedEachNumbers) {
                allocatedFanList.add(new ArrayList<AdNetworkData>());
            }
        }

        setListener(new Listener() {
            @Override
            public void onAdsLoaded() {
                synchronized (syncObject) {
                    int count = 0;
                    // Takes no more ads than the SDK reports as unique and stops at the total
                    // requested. For example, 5 unique with 3 requested adds 3.
                    while (count < getUniqueNativeAdCount() && nativeAdList.size() < requestedAllNumber) {
                        nativeAdList.add(new AdNetworkData(nextNativeAd()));
                        count++;
                    }

                    allocate();

                    if (NativeAdsManagerEx.this.listener != null) {
                        NativeAdsManagerEx.this.listener.onLoaded();
                    }

                    // Cleared only after onLoaded returns, still under the lock. A loadAds call
                    // made from inside onLoaded therefore sees isLoading true and does nothing.
                    isLoading = false;
                }
            }

            @Override
            public void onAdError(AdError adError) {
                synchronized (syncObject) {
                    // On error only the flag is reset. nativeAdList stays as loadAds cleared it,
                    // the slots keep their previous ads, and the custom listener is not called.
                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void loadAds() {
        synchronized (syncObject) {
            // Calls made while a load is in flight are dropped, not queued.
            if (!isLoading) {

                isLoading = true;

                // The slots are not cleared here and keep the previous ads until the next
                // allocate.
                nativeAdList.clear();

                try {
                    super.loadAds();
                } catch (Exception e) {
                    // A failed start resets the flag so a later call can try again; the exception
                    // itself is swallowed.
                    isLoading = false;
                }
            }
        }
    }

    public void setCustomListener(CustomListener customListener) {
        listener = customListener;
    }

    /**
     * Uses a strict comparison, so exactly the limit still counts as fresh.
     */
    public boolean isExpired() {
        long currentTime = PreferenceUtils.getServerTime(context);
        long passedTime = currentTime - createdAt;

        // expires after 30 minutes
        if (passedTime > 30 * 60 * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reorders and redistributes the ads already held, without a network load.
     */
    public void shuffle() {
        synchronized (syncObject) {
            allocate();
        }
    }

    /**
     * Caller must hold syncObject. Each ad goes to the shortest slot still below its requested
     * count, the last such slot on a tie. With requested [2, 1] and three ads, the slots fill as
     * [0,1], [1,1], [2,1].
     */
    private void allocate() {
        Collections.shuffle(nativeAdList);

        for (ArrayList<AdNetworkData> list : allocatedFanList) {
            list.clear();
        }

        for (AdNetworkData fan : nativeAdList) {

            int minAllocateNum = Integer.MAX_VALUE;
            ArrayList<AdNetworkData> minimum = null;

            for (int i = 0; i < allocatedFanList.size(); i++) {
                ArrayList<AdNetworkData> list = allocatedFanList.get(i);
                Integer requested = requestedEachNumbers.get(i);

                if (minAllocateNum >= list.size() && requested > list.size()) {
                    minAllocateNum = list.size();
                    minimum = list;
                }
            }

            // Once every slot has reached its requested count, the ad gets no slot but stays in
            // nativeAdList.
            if (minimum != null) {
                minimum.add(fan);
            }
        }
    }

    /**
     * Returns the live slot list, not a copy, and the caller reads it outside the lock. An index
     * at or past the slot count yields null.
     */
    public ArrayList<AdNetworkData> get(int index) {
        synchronized (syncObject) {
            ArrayList<AdNetworkData> result = null;

            if (index < allocatedFanList.size()) {
                result = allocatedFanList.get(index);
            }

            return result;
        }
    }

    /**
     * Returns the live internal list, which the next loadAds clears.
     */
    public ArrayList<AdNetworkData> getAll() {
        synchronized (syncObject) {
            return nativeAdList;
        }
    }
}
