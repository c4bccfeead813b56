// Stand-in for the ad service's SDK, which no registry here serves. loadAd reports onAdLoaded,
// and show() of a loaded ad shows nothing and reports onAdClosed, both later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    Handler handler = new Handler(Looper.getMainLooper());
    AdListener listener = new AdListener();
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored, so loadAd works without an ID, unlike the SDK, which throws if none was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
