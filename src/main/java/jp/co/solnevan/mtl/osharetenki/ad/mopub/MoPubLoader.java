/*
 * Loads a target number of unique native ads for one MoPub ad unit by firing one MoPubNative
 * request per missing ad. A background thread then waits until enough results have settled or ten
 * seconds pass. Each load callback checks the new ad against loadedList and retries through the
 * shared Handler on a duplicate or a connection error; invalid ads and other failures count as
 * errors. When RequestThread finishes waiting, it passes the ads' image URLs to the optional
 * pre-loader and calls the listener. A static cancel flag makes every loader stop and destroy its
 * MoPubNative objects.
 */
package jp.co.solnevan.mtl.osharetenki.ad.mopub;

import android.content.Context;
import android.os.Handler;

import com.mopub.nativeads.AdRendererRegistry;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.solnevan.mtl.osharetenki.ad.AdNetworkData;

public class MoPubLoader {

    public static final String TAG = MoPubLoader.class.getSimpleName();

    private static final int REQUEST_TIME_OUT = 10000;
    private static final int POLLING_INTERVAL = 100;
    /**
     * 10000 / 100 gives 100 polls before a request times out.
     */
    private static final int TIME_OUT_COUNT = REQUEST_TIME_OUT / POLLING_INTERVAL;

    /**
     * Static and shared by all loaders. Once true, every isCanceled call returns true; nothing
     * here sets it back to false.
     */
    public static boolean mIsCanceledAll = false;

    /**
     * Static lock shared by all loaders; it guards loadedList and mMoPubNativeList.
     */
    private static final Object syncObject = new Object();

    private Context mContext;
    private Listener listener;
    private PreImageLoader preImageLoader;
    private AdRendererRegistry dummyAdRendererRegistry;
    private Queue<Request> requests;
    private Handler handler;
    private RequestThread requestThread;

    private ArrayList<AdNetworkData> loadedList;
    private int requestedNumber;
    private String unitId;

    private boolean isLoading = false;

    private final ArrayList<MoPubNative> mMoPubNativeList = new ArrayList<>();

    MoPubLoader(Context context, Handler parent, String adUnitId, int number) {
        mContext = context;
        handler = parent;
        requestedNumber = number;
        requests = new LinkedList<>();
        loadedList = new ArrayList<>();
        unitId = adUnitId;
        dummyAdRendererRegistry = new AdRendererRegistry();
        // Each MoPubNative receives this registry; its single static renderer binds to layout id
        // 0.
        dummyAdRendererRegistry.registerAdRenderer(new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(0).build()));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPreImageLoader(PreImageLoader preImageLoader) {
        this.preImageLoader = preImageLoader;
    }

    public void request() {
        if (isCanceled()) {
            return;
        }

        // Requests only the shortfall: a target of 5 with 3 loaded sends 2. A zero shortfall
        // returns without setting isLoading.
        final int number = requestedNumber - loadedList.size();
        if (number == 0) {
            return;
        }

        isLoading = true;

        final Request request = new Request();
        request.number = number;
        request.errorCount = 0;
        request.isTimeOut = false;
        // Enqueueing and restarting the thread share the requests lock, so RequestThread cannot
        // null requestThread between its empty check and this restart.
        synchronized (requests) {
            requests.add(request);

            reviveRequestThread();
        }

        load(request, 0);
    }

    /**
     * An addLoad of 0 marks the first pass, which issues request.number calls; retries pass 1 to
     * issue a single call.
     */
    private void load(final Request request, final int addLoad) {

        // Issues nothing once loadedList already holds the target.
        if (getUniqueAdCount() >= requestedNumber) {
            return;
        }

        if (isCanceled()) {
            return;
        }

        int needLoadCount = (addLoad > 0)? addLoad : request.number;
        for (int i = 0; i < needLoadCount; i++) {
            if (isCanceled()) {
                break;
            }

            MoPubNative moPubNative = new MoPubNative(mContext, unitId, dummyAdRendererRegistry, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd moPubNativeAd) {
                    // Results that arrive after this request timed out are dropped without being
                    // counted.
                    if (moPubNativeAd == null || request.isTimeOut) {
                        return;
                    }
                    boolean needReLoad = false;
                    synchronized (syncObject) {
                        final AdNetworkData adData = new AdNetworkData(moPubNativeAd);
                        boolean isDupricated = false;
                        
                        for (AdNetworkData ad : loadedList) {
                            isDupricated = ad.isDuplicated(adData);
                            if (isDupricated) {
                                break;
                            }
                        }

                        if (isDupricated) {
                            // Only first-pass loads retry on a duplicate. A duplicate from a retry
                            // is neither added nor counted.
                            needReLoad = (addLoad == 0);
                        } else {
                            if (adData.isValid()) {
                                loadedList.add(adData);
                            } else {
                                // Invalid ads count as errors so the polling loop can still reach
                                // its target without them.
                                request.errorCount++;
                            }
                        }
                    }
                    if (isCanceled()) {
                        return;
                    }
                    if (needReLoad) {
                        // Counted before the retry is posted, so the waiting thread treats this
                        // attempt as settled. For example, with a target of 3, 2 loaded plus 1
                        // retry ends the wait before the retry returns.
                        request.retryCount++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCanceled()) {
                                    load(request, 1);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    if (NativeErrorCode.CONNECTION_ERROR.equals(nativeErrorCode)) {
                        if (isCanceled()) {
                            return;	// no need to load
                        }
                        request.retryCount++;

                        // Connection errors retry with one new request after 3 seconds. Any other
                        // error code is only counted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCanceled()) {
                                    load(request, 1);
                                }
                            }
                        }, 3 * 1000);
                    } else {
                        request.errorCount++;
                    }
                }
            });

            // list control
            synchronized (syncObject) {
                // Tracked so cancel can destroy it.
                mMoPubNativeList.add(moPubNative);
            }

            if (isCanceled()) {
                return;
            }
            
            // request
            try {
                // A thrown exception counts as an error instead of propagating.
                moPubNative.makeRequest();
            } catch (Exception e) {
                request.errorCount++;
            }
        }
    }

    /**
     * Starts a thread only when none is alive; one thread serves queued requests in order.
     */
    private void reviveRequestThread() {
        if (requestThread == null || !requestThread.isAlive()) {
            requestThread = new RequestThread();
            requestThread.start();
        }
    }

    public int getUniqueAdCount() {
        synchronized (syncObject) {
            return (loadedList != null)? loadedList.size() : 0;
        }
    }

    public ArrayList<AdNetworkData> getAds() {
        synchronized (syncObject) {
            ArrayList<AdNetworkData> copy = null;
            // Shallow copy: the list is new, but the AdNetworkData objects are shared.
            copy = (ArrayList<AdNetworkData>)loadedList.clone();
            return copy;
        }
    }

    /**
     * Read without the lock. It is set in request and cleared on RequestThread.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public boolean isInsufficient() {
        synchronized (syncObject) {
            // True only while a positive target is still unmet.
            return loadedList != null && requestedNumber > 0 && requestedNumber > loadedList.size();
        }
    }

    /**
     * While the global flag is set, each call also destroys this loader's pending MoPubNative
     * objects.
     */
    private boolean isCanceled() {
        if (mIsCanceledAll) {
            cancel();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless mIsCanceledAll is already true, so calling cancel alone does not stop a
     * loader.
     */
    public void cancel() {
        if (mIsCanceledAll) {
            synchronized (syncObject) {
                if (mMoPubNativeList.size() > 0) {
                    for (MoPubNative moPubNative : mMoPubNativeList) {
                        if (moPubNative != null) {
                            moPubNative.destroy();
                        }
                    }
                    mMoPubNativeList.clear();
                }
            }
        }
    }

    /**
     * Drains the request queue one request at a time. When the queue is empty it nulls
     * requestThread under the queue lock and exits.
     */
    private class RequestThread extends Thread {
        @Override
        public void run() {
            while (true) {
                Request request;
                synchronized (requests) {
                    if (requests.isEmpty()) {
                        requestThread = null;
                        return;
                    }
                    request = requests.poll();
                }
                if (isCanceled()) {
                    return;
                }

                int timeOutCount = 0;
                // Compares against the loader's overall target, not request.number. For example, a
                // target of 4 with 2 loaded and 1 error keeps waiting, and one more retry ends the
                // wait.
                while ((getUniqueAdCount() + request.retryCount + request.errorCount) < requestedNumber) {
                    if (isCanceled()) {
                        return;
                    }

                    try {
                        // An interrupt is ignored and polling continues.
                        Thread.sleep(POLLING_INTERVAL);
                    } catch (InterruptedException e) {
                    }
                    if (isCanceled()) {
                        return;
                    }
                    timeOutCount++;
                    if (TIME_OUT_COUNT <= timeOutCount) {
                        // Marks the request so that any later onNativeLoad for it is ignored.
                        request.isTimeOut = true;
                        break;
                    }
                }

                if (isCanceled()) {
                    return;
                }
                // isLoading is cleared only when a listener is set; without one it stays true.
                if (listener != null) {
                    isLoading = false;

                    if (preImageLoader != null) {
                        List<String> imageUrls = new ArrayList<>();
                        for (AdNetworkData ad : getAds()) {
                            if (isCanceled()) {
                                return;
                            }
                            // Includes ads loaded by earlier requests, not just this one.
                            imageUrls.add(ad.getImageUrl());
                        }

                        if (imageUrls.size() > 0) {
                            preImageLoader.preImageLoad(imageUrls);
                        }
                    }

                    if (isCanceled()) {
                        return;
                    }
                    listener.onAdsLoaded();
                }
            }
        }
    }

    private static class Request {
        int number;
        int errorCount;
        int retryCount;
        boolean isTimeOut;
    }

    public interface Listener {
        public void onAdsLoaded();
    }

    public interface PreImageLoader {
        public void preImageLoad(List<String> imageUrls);
    }

}
