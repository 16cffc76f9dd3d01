package com.baidu.appx;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view: no ad service is reached. It shows as a plain grey strip
 * and keeps the listener it is given.
 */
public class BDBannerAd extends View {

    public interface BannerAdListener {
        void onAdvertisementViewDidShow();

        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementViewDidClick();
    }

    private BannerAdListener mListener;

    public BDBannerAd(Activity activity, String appId, String adId) {
        super(activity);
        setMinimumHeight(100);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(int size) {
    }

    public void setAdListener(BannerAdListener listener) {
        mListener = listener;
    }
}
