// Stand-in for the ad SDK's interstitial (the real SDK is an ad service, not rebuilt here): it has
// no ads, so loadAd answers on the main thread that none is available.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(3); // no ad to show
            }
        });
    }

    /**
     * Shows nothing here, whereas the real SDK displays a loaded interstitial full screen.
     */
    public void show() {
    }
}
