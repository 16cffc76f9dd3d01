/*
 * Robolectric tests for PackageUtils that cover reading an archive's package name and version,
 * opening the app-details settings screen, killing a package's background processes, classifying
 * system apps and finding the default input method's package. Each test uses the shared
 * application context, and Robolectric shadows stand in for the package manager, activity manager,
 * input method manager and secure settings.
 */
package com.quameza.youhua.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quameza.AppFixtures;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android framework classes and the shadows that the tests read back
 * through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void archiveInfoComesFromTheApkOrIsNull() {
        // Reads a packaged archive built under target, so the expected name and versions must
        // match that build's manifest; a path with no file gives null rather than an exception.
        PackageUtils.PkgInfo info = PackageUtils.getArchievePkgInfo(ctx, "target/quameza.ap_");
        assertEquals("com.quameza", info.pkgName);
        assertEquals("1.0", info.versionName);
        assertEquals(1, info.versionCode);
        assertNull(PackageUtils.getArchievePkgInfo(ctx, "target/missing.apk"));
    }

    @Test
    public void detailsOpenOnlyWhenSettingsCanShowThem() {
        Intent intent = PackageUtils.getAppDetailsIntent("com.example.user");
        assertEquals(PackageUtils.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.example.user", intent.getDataString());
        // With nothing registered the intent resolves to no activity, so openInstalledDetail must
        // start nothing; registering a ResolveInfo for the same intent then lets the call go
        // through.
        assertFalse(IntentUtils.isActivityAvailable(ctx, intent));
        PackageUtils.openInstalledDetail(ctx, "com.example.user");
        assertNull(shadowOf(ctx).getNextStartedActivity());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Details";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(intent, settings);
        PackageUtils.openInstalledDetail(ctx, "com.example.user");
        Intent started = shadowOf(ctx).getNextStartedActivity();
        assertEquals("package:com.example.user", started.getDataString());
        // The flag is needed because the activity is started from an Application context, not from
        // an Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void killPackageKillsTheBackgroundProcesses() {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        PackageUtils.killPackage(am, "com.example.user", false);
        // Polls for up to five seconds, so the test passes even if killPackage does its work on
        // another thread; the final assert fails once that time runs out.
        long end = System.currentTimeMillis() + 5000;
        while (!"com.example.user".equals(shadowOf(am).getBackgroundPackage()) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals("com.example.user", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void systemAppsAreFlaggedOrUnknown() {
        AppFixtures.install(ctx, "com.example.user", 10001, 0);
        assertFalse(PackageUtils.isSystemApp(ctx, "com.example.user"));
        // A package that is not installed counts as a system app, not as a user app.
        assertTrue(PackageUtils.isSystemApp(ctx, "com.example.none"));
        assertTrue(PackageUtils.isSystemApp(ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_HAS_CODE));
    }

    @Test
    public void currentImeIsTheEnabledDefaultOrEmpty() {
        InputMethodInfo ime = new InputMethodInfo("com.example.ime", "com.example.ime.Keyboard", "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(ime));
        // Being enabled is not enough: the result stays empty until the secure
        // default-input-method setting holds this IME's id.
        assertEquals("", PackageUtils.getCurrentImePackage(ctx));
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        assertEquals("com.example.ime", PackageUtils.getCurrentImePackage(ctx));
    }
}
