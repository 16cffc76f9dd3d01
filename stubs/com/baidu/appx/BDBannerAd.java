package com.baidu.appx;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view: no ad service is reached. It shows as a plain grey strip
 * and never calls its listener.
 */
public class BDBannerAd extends View {

    public interface BannerAdListener {
        void onAdvertisementViewDidShow();

        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementViewDidClick();
    }

    public BDBannerAd(Activity activity, String appId, String adId) {
        super(activity);
        setMinimumHeight(100);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(int size) {
    }

    public void setAdListener(BannerAdListener listener) {
    }
}
