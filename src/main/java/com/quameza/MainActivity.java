/*
 * Builds a scrollable screen holding two buttons, a status text view and a banner ad, and drives
 * OptimizeManager's memory tasks from those buttons. Each click first shows the interstitial ad if
 * it is loaded, or asks for it otherwise, then starts a task with a ProgressListener that builds
 * up status text and pushes it to mTextView. The optimize button also hands OptimizeManager a
 * floating button and window parameters, so an overlay is added for 200 ms. mLayout, mTextView and
 * mHandler are all set in onCreate before any listener can use them. onDestroy drops the manager
 * singleton and clears all WebView cookies.
 */
package com.quameza;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;

import ime.zoa.plz.uphjsio;

import vrj.p.l.rzb.d;
import vrj.p.l.rzb.gq;

import wgq.riz.wua.ifzfbvb;

public class MainActivity extends Activity {
    private final String TAG = "MyClear";
    public LinearLayout mLayout;
    public TextView mTextView;
    /**
     * Created in onCreate, so it is bound to the main thread; posting to it moves text updates
     * onto the UI thread from whichever thread reports progress or results.
     */
    public Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Third-party SDK initialization
        d.j(this);
        gq.zd();
        ifzfbvb.wpskdmql(this);
		uphjsio.yobnidhc(this);
		uphjsio.cyekbzhk(this);
		uphjsio.fgexpuoy(this);
        // A ScrollView accepts only one direct child, so every later view goes into the vertical
        // mLayout instead.
        ScrollView sv = new ScrollView(this);
        setContentView(sv);

        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        sv.addView(mLayout);

        // A Handler built without a Looper argument binds to the current thread's looper, which
        // here is the main thread.
        mHandler = new Handler();

        // Must run after mLayout exists, because it adds the buttons and the text view to it; they
        // therefore sit above the banner, which is added afterwards.
        init();
        
        //初始化广告条
        BDBannerAd bannerAdView = new BDBannerAd(this,"YOUR_APP_ID", "YOUR_BANNER_AD_ID");
        bannerAdView.setAdSize(0);
        //设置 Banner 对象的监听事件
        bannerAdView.setAdListener(new BDBannerAd.BannerAdListener() {
				// Each banner callback only writes a log line under TAG; no screen state changes.
				@Override
				public void onAdvertisementViewDidShow() {
					Log.e(TAG, "load success");
				}

				@Override
				public void onAdvertisementViewWillStartNewIntent() {
					Log.e(TAG, "load failure");
				}


				@Override
				public void onAdvertisementDataDidLoadFailure() {
					Log.e(TAG, "leave app");

				}

				@Override
				public void onAdvertisementDataDidLoadSuccess() {
					Log.e(TAG, "on show");
				}

				@Override
				public void onAdvertisementViewDidClick() {
					Log.e(TAG, "on click");

				}

        	});
        //将 BannerView 添加到自定义的 View 容器中去
        mLayout.addView(bannerAdView);
        
        //初始化插屏对象, apId是应用id，adId是广告位id
        appxInterstitialAdView = new BDInterstitialAd(this, "YOUR_APP_ID","YOUR_INTERSTITIAL_AD_ID");

        //设置 Interstitial 监听事件
        appxInterstitialAdView.setAdListener(new BDInterstitialAd.InterstitialAdListener() {
			// As with the banner, these callbacks only log; loading and showing are driven by
			// onCreate and showAd.
			@Override
			public void onAdvertisementViewWillStartNewIntent() {
				Log.e(TAG, "load failure");
			}
			
			@Override
			public void onAdvertisementViewDidShow() {
				Log.e(TAG, "load success");
			}
			
			@Override
            public void onAdvertisementDataDidLoadFailure() {
		            Log.e(TAG, "leave app");
		    }
		    @Override
            public void onAdvertisementDataDidLoadSuccess() {
            		Log.e(TAG, "on show");
		    }
			
		    public void onAdvertisementViewDidHide() {
		      		Log.e(TAG, "on click");
		    }
		      
		    public void onAdvertisementViewDidClick() {
		     	Log.e(TAG, "on hide");
		    }
		            
        });
            
        // First load request, so the interstitial may already be ready when a button is first
        // clicked.
        appxInterstitialAdView.loadAd();
    }

    private void init() {
        addInspectMemoryButton();
        addOptimizeMemoryButton();
        mTextView = new TextView(this);
        mLayout.addView(mTextView);
    }
    
    /**
     * Assigned in onCreate, so it is set before any click can reach showAd.
     */
    BDInterstitialAd appxInterstitialAdView;
    /**
     * Never waits for the ad: a ready ad is shown, otherwise a new load is started so a later
     * click can show it.
     */
    private void showAd(){
        if (appxInterstitialAdView.isLoaded()){
		        appxInterstitialAdView.showAd();
        } else {
		       appxInterstitialAdView.loadAd();
        }
    }

    private void addInspectMemoryButton() {

        Button btn = new Button(this);
        btn.setText("开始扫描内存");
        mLayout.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                // The id returned by the manager is not kept, so this scan's listener cannot be
                // removed early and stays registered until the task finishes.
                OptimizeManager.getInstance(v.getContext()).startInspectPhoneMemory(
                        new ProgressListener() {
                            // A new listener is created per click, so each scan's text starts
                            // empty and replaces whatever the view showed before.
                            private String mInspectMemoryText = "";
                            private long mStartTime = 0;

                            @Override
                            public void onStart() {
                                // The manager calls onStart synchronously inside
                                // startInspectPhoneMemory, on this click's thread, so setting the
                                // text directly here is on the UI thread.
                                mStartTime = System.currentTimeMillis();
                                mInspectMemoryText += "扫描内存开始";
                                mTextView.setText(mInspectMemoryText);
                            }

                            @Override
                            public void onProgress(int progress, String msg) {
                                // Only re-posts the text gathered so far; progress and msg are not
                                // shown, and the manager always passes null for msg.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextView.setText(mInspectMemoryText);
                                    }
                                });
                            }

                            @Override
                            public void onFinish(Bundle result) {
                                // Bundle.getInt yields 0 when a key is absent, so a result lacking
                                // either key shows 0 rather than failing.
                                int clearable_progress_count = result.getInt(OptimizeManager.BUNDLE_KEY_CLEANABLE_PROGRESS_COUNT);
                                int percent = result.getInt(OptimizeManager.BUNDLE_KEY_USED_MEMORY_RATIO);
                                mInspectMemoryText += "\n可清理内存数: " + clearable_progress_count;
                                mInspectMemoryText += "\n可用内存占系统总内存比例： " + percent + "%";
                                // Example: onStart at 1000 ms and onFinish at 1850 ms gives
                                // "850ms".
                                long intvAll = (System.currentTimeMillis() - mStartTime);
                                mInspectMemoryText += "\n总共耗时： " + intvAll + "ms";
                                // onFinish may arrive off the main thread, so the view update is
                                // posted to mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextView.setText(mInspectMemoryText);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private void addOptimizeMemoryButton() {

        Button btn = new Button(this);
        btn.setText("优化内存");
        mLayout.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showAd();
                // Overlay window: TYPE_SYSTEM_ALERT window type, FLAG_NOT_TOUCH_MODAL lets touches
                // outside the button reach windows behind it, placed bottom-left and sized to its
                // content.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                params.format = PixelFormat.RGBA_8888;      // 图片格式
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                params.gravity = Gravity.LEFT | Gravity.BOTTOM; // 调整悬浮窗口到左下角
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                // The floating button only shows a toast when tapped; it does not start anything.
                Button button = new Button(MainActivity.this);
                button.setText("开始扫描内存");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "Custom view onclick listener", Toast.LENGTH_LONG).show();
                    }
                });

                // Passes the floating button, its window parameters and a 200 ms display time, so
                // the manager adds the overlay and removes it after 200 ms.
                OptimizeManager.getInstance(v.getContext()).startOptimizePhoneMemory(
                        new ProgressListener() {
                            private String mOptimizeMemoryText = "";
                            private long mStartTime = 0;

                            // Here onStart is called before the task thread starts. onFinish is
                            // held until at least 500 ms after the start, so this line runs first.
                            @Override
                            public void onStart() {
                                mStartTime = System.currentTimeMillis();
                                mOptimizeMemoryText += "优化内存开始";
                                mTextView.setText(mOptimizeMemoryText);
                            }

                            @Override
                            public void onProgress(int progress, String msg) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextView.setText(mOptimizeMemoryText);
                                    }
                                });
                            }

                            @Override
                            public void onFinish(Bundle result) {
                                int kill_count = result.getInt(OptimizeManager.BUNDLE_KEY_KILL_COUNT);
                                int percent = result.getInt(OptimizeManager.BUNDLE_KEY_USED_MEMORY_RATIO);
                                // Bundle.getString yields null when the key is absent, and the
                                // concatenation below then prints "null".
                                String release_mem = result.getString(OptimizeManager.BUNDLE_KEY_RELEASE_MEMORY);
                                mOptimizeMemoryText += "\n杀死进程数： " + kill_count;
                                mOptimizeMemoryText += "\n可用内存占系统总内存百分比： " + percent + "%";
                                mOptimizeMemoryText += "\n释放内存大小，单位为K或M： " + release_mem;
                                long intvAll = (System.currentTimeMillis() - mStartTime);
                                mOptimizeMemoryText += "\n总共耗时： " + intvAll + "ms";
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextView.setText(mOptimizeMemoryText);
                                    }
                                });

                            }
                        }, button, params, 200, false, false, 10);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears only the singleton reference; the next getInstance builds a fresh manager and
        // reruns its init.
        OptimizeManager.getInstance(this).release();
        super.onDestroy();
	    // CookieSyncManager.getInstance requires createInstance to have been called first; sync
	    // then flushes the cookie removal.
	    CookieSyncManager.createInstance(this);  
	    CookieManager cookieManager = CookieManager.getInstance();   
	    cookieManager.removeAllCookie();
	    CookieSyncManager.getInstance().sync();
    }

}
