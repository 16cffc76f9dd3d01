/*
 * Drives MainActivity end to end under Robolectric. Each test starts from the fixture's running
 * processes, presses a button by its label through MainLauncher.press and waits with waitForResult
 * until the result text is complete. It then reads numbers out of that text by their labels.
 * Overlay buttons are found among the window manager's views, and teardown is checked through
 * CookieManager and the OptimizeManager singleton.
 */
package com.quameza;

import static com.quameza.MainLauncher.press;
import static com.quameza.MainLauncher.waitForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;

import com.baidu.appx.BDBannerAd;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context ctx;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The fixture has to be installed before the activity is built, so that the activity's
        // first lookups see the prepared processes.
        ctx = AppFixtures.withRunningApps();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The overlay buttons among the window manager's views, beside the activity's window. */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // The window manager also holds the activity's own window, so keeping only Button views
        // leaves just the overlay.
        List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(view -> !(view instanceof Button));
        return views;
    }

    private static int number(String text, String label) {
        // A label may be followed by whitespace and then digits. Only the first match is used, and
        // passing text as the assertion message prints the whole screen text on failure.
        Matcher m = Pattern.compile(label + "\\s*(\\d+)").matcher(text);
        assertTrue(text, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void openShowsButtonsTextBannerAndPreloadsInterstitial() {
        // The layout order is fixed: two buttons, the result text, the banner. The checks below
        // index children by that order.
        assertEquals("开始扫描内存", ((Button) activity.mLayout.getChildAt(0)).getText().toString());
        assertEquals("优化内存", ((Button) activity.mLayout.getChildAt(1)).getText().toString());
        assertSame(activity.mTextView, activity.mLayout.getChildAt(2));
        assertTrue(activity.mLayout.getChildAt(3) instanceof BDBannerAd);
        // The interstitial is expected to be loaded already after setup, before any press.
        assertTrue(activity.appxInterstitialAdView.isLoaded());
    }

    @Test
    public void scanCountsRunningUnprotectedUserApps() throws Exception {
        press(activity.mLayout, "开始扫描内存");
        String text = waitForResult(activity);
        assertTrue(text, text.startsWith("扫描内存开始"));
        // Of the five running processes in the fixture, exactly one is expected to count as
        // cleanable.
        assertEquals(1, number(text, "可清理内存数:"));
        int ratio = number(text, "比例：");
        assertTrue(text, ratio >= 0 && ratio < 100);
    }

    @Test
    public void optimizeKillsListedUserAppsAndReports() throws Exception {
        press(activity.mLayout, "优化内存");
        // The single overlay button is present while optimizing is still running.
        assertEquals(1, overlays().size());
        String text = waitForResult(activity);
        assertTrue(text, text.startsWith("优化内存开始"));
        assertEquals(1, number(text, "杀死进程数："));
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the last package killed as a background process, so this pins USER as
        // the one victim.
        assertEquals(AppFixtures.USER, shadowOf(am).getBackgroundPackage());
        assertTrue(text, number(text, "百分比：") < 100);
        // (?s) lets the dot cross line breaks. The size must be digits and dots followed by K, M
        // or G, ending its own line.
        assertTrue(text, text.matches("(?s).*释放内存大小，单位为K或M： [0-9.]+[KMG]\n.*"));
        // The reported elapsed time is expected to be at least 500 ms.
        assertTrue(text, number(text, "总共耗时：") >= 500);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void overlayButtonShowsToast() throws Exception {
        press(activity.mLayout, "优化内存");
        overlays().get(0).performClick();
        assertEquals("Custom view onclick listener", ShadowToast.getTextOfLatestToast());
        // Waiting lets the run finish, so it does not outlive the test.
        waitForResult(activity);
    }

    @Test
    public void eachPressShowsTheLoadedAdOrAsksForOne() throws Exception {
        press(activity.mLayout, "开始扫描内存");
        // The first press shows the preloaded ad and uses it up. The second press finds none
        // loaded, asks for one, and the assertion expects it to be loaded right after.
        assertFalse(activity.appxInterstitialAdView.isLoaded());
        waitForResult(activity);
        press(activity.mLayout, "开始扫描内存");
        assertTrue(activity.appxInterstitialAdView.isLoaded());
        waitForResult(activity);
    }

    @Test
    public void leavingReleasesManagerAndClearsCookies() {
        OptimizeManager manager = OptimizeManager.getInstance(ctx);
        CookieManager.getInstance().setCookie("http://example.com", "a=b");
        controller.destroy();
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));
        // destroy must release the singleton, so the next getInstance builds a new manager.
        assertNotSame(manager, OptimizeManager.getInstance(ctx));
    }
}
