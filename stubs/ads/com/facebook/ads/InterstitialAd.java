/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): the called members only. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad from a network that has none to give: every load ends in onError. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Does nothing in this stub, unlike the SDK, which shows the loaded ad.
     */
    public void show() {
    }

    /** A destroyed ad calls its listener no more. */
    @Override
    public void destroy() {
        listener = null;
    }
}
