package com.baidu.appx;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's interstitial: no ad service is reached. loadAd makes it loaded and
 * reports the load; showAd reports the ad as shown and leaves it not loaded.
 */
public class BDInterstitialAd {

    public interface InterstitialAdListener {
        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementViewDidShow();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementDataDidLoadSuccess();
    }

    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public BDInterstitialAd(Activity activity, String appId, String adId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd() {
        mLoaded = true;
        if (mListener != null) {
            mListener.onAdvertisementDataDidLoadSuccess();
        }
    }

    public void showAd() {
        mLoaded = false;
        if (mListener != null) {
            mListener.onAdvertisementViewDidShow();
        }
    }
}
