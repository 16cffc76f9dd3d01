/*
 * Tests AppTaskUtils, which keeps a protected list of package types in the app_control.db database
 * and notifies package listeners. It also classifies running processes and caches the current IME
 * and home packages. Each test resets the statics first, and reopen resets them again so a new
 * instance reads the database. homeAndIme and afterTimeouts together make the IME and home lookups
 * return real packages.
 */
package com.quameza.youhua.processmgr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quameza.AppFixtures;
import com.quameza.youhua.processmgr.ProcessItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTaskUtilsTest {
    private static final String HOME = "com.example.home";
    private static final String IME = "com.example.ime";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppFixtures.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Drops the instance, so the next one reads the database again. */
    private AppTaskUtils reopen() throws Exception {
        // Clearing sInstance forces the next getInstance to load from the database instead of
        // returning the cached list.
        AppFixtures.reset();
        return AppTaskUtils.getInstance(ctx);
    }

    /** Installs a home app and an enabled default IME. */
    private void homeAndIme() {
        ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
        // The home activity must be registered before an intent filter can be attached to it.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // MAIN with the HOME and DEFAULT categories is the filter a home resolution matches.
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(home, filter);
        InputMethodInfo ime = new InputMethodInfo(IME, IME + ".Keyboard", "Keyboard", null);
        // The IME must both be the secure default setting and appear in the enabled list to be
        // found.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        shadowOf((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(List.of(ime));
    }

    /** Moves the clock past the IME and home caches, which start at boot. */
    private static void afterTimeouts() {
        // On the Robolectric clock this advances uptime past 300000 ms, so the cached lookups are
        // due again.
        SystemClock.sleep(300001);
    }

    @Test
    public void protectListIsKeptAcrossInstances() throws Exception {
        AppTaskUtils list = AppTaskUtils.getInstance(ctx);
        assertTrue(list.isEmptyList());
        // add returns 0 for a new package and 1 when the type changes. It returns -1 when the
        // package already has that type.
        assertEquals(0, (int) list.add("a", AppTaskUtils.TYPE_WHITE));
        assertEquals(1, (int) list.add("a", AppTaskUtils.TYPE_BLACK));
        assertEquals(-1, (int) list.add("a", AppTaskUtils.TYPE_BLACK));
        ProcessItem item = new ProcessItem();
        item.pkgName = "b";
        // update with a fresh ProcessItem stores b as WHITE, as the read after reopen shows.
        list.update(item);
        list = reopen();
        assertEquals(AppTaskUtils.TYPE_BLACK, list.getType("a"));
        assertEquals(AppTaskUtils.TYPE_WHITE, list.getType("b"));
        assertEquals(AppTaskUtils.TYPE_UNKNOWN, list.getType("c"));
        assertEquals(2, list.getAppsList().size());
        // The static delete affects both the stored rows and the instance already held.
        AppTaskUtils.delete(ctx, "a");
        assertEquals(AppTaskUtils.TYPE_UNKNOWN, list.getType("a"));
        assertEquals(AppTaskUtils.TYPE_UNKNOWN, reopen().getType("a"));
    }

    @Test
    public void listenersHearAddedAndRemovedPackagesUntilUnregistered() {
        // A package added before any listener is registered is not heard later.
        AppTaskUtils.add("early");
        final List<String> heard = new ArrayList<String>();
        AppTaskUtils.PackageChangeListener listener = new AppTaskUtils.PackageChangeListener() {
            @Override
            public void onPackageAdded(String pkgName) {
                heard.add("+" + pkgName);
            }

            @Override
            public void onPackageRemoved(String pkgName) {
                heard.add("-" + pkgName);
            }
        };
        AppTaskUtils list = AppTaskUtils.getInstance(ctx);
        list.registerPackageRemoveListener(listener);
        // Registering the same listener twice still produces one call per change.
        list.registerPackageRemoveListener(listener);
        AppTaskUtils.add("x");
        // Deleting a package that was never stored still notifies the listener.
        AppTaskUtils.delete(ctx, "y");
        list.unregisterPackageRemoveListener(listener);
        // After unregistering, z is not heard.
        AppTaskUtils.add("z");
        assertEquals(List.of("+x", "-y"), heard);
    }

    @Test
    public void versionOneTableSurvivesTheUpgrade() throws Exception {
        // Builds a version 1 database by hand, with the old apprunning table, before any instance
        // opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("app_control.db"), null);
        old.execSQL("CREATE TABLE apprunning (p_name TEXT, p_type INTEGER)");
        // Stored type 1 must come back as WHITE and -1 as BLACK once the instance upgrades the
        // file.
        old.execSQL("INSERT INTO apprunning VALUES ('kept', 1), ('clean', -1)");
        old.setVersion(1);
        old.close();
        AppTaskUtils list = AppTaskUtils.getInstance(ctx);
        assertEquals(AppTaskUtils.TYPE_WHITE, list.getType("kept"));
        assertEquals(AppTaskUtils.TYPE_BLACK, list.getType("clean"));
    }

    @Test
    public void loadWhiteListClassifiesOnlyNewAppRunPackagesInMemory() throws Exception {
        AppFixtures.install(ctx, HOME, 10010, 0);
        AppFixtures.install(ctx, IME, 10011, 0);
        AppFixtures.install(ctx, "com.android.mms", 10012, ApplicationInfo.FLAG_SYSTEM);
        AppFixtures.install(ctx, AppFixtures.USER, 10013, 0);
        AppFixtures.install(ctx, AppFixtures.KEPT, 10014, 0);
        AppFixtures.install(ctx, AppFixtures.SYS_UID, 1000, 0);
        AppFixtures.install(ctx, "com.android.phone", 10015, 0);
        homeAndIme();
        // Without this the IME and home lookups return null, and those two packages would not be
        // protected.
        afterTimeouts();
        AppTaskUtils list = AppTaskUtils.getInstance(ctx);
        list.add(AppFixtures.KEPT, AppTaskUtils.TYPE_WHITE);
        // Home, IME and the suggested system app become WHITE and the plain user app BLACK. KEPT
        // keeps its stored WHITE, while the system-uid package and com.android.phone stay unknown.
        list.loadWhiteList(ctx);
        assertEquals(AppTaskUtils.TYPE_WHITE, list.getType(HOME));
        assertEquals(AppTaskUtils.TYPE_WHITE, list.getType(IME));
        assertEquals(AppTaskUtils.TYPE_WHITE, list.getType("com.android.mms"));
        assertEquals(AppTaskUtils.TYPE_BLACK, list.getType(AppFixtures.USER));
        assertEquals(AppTaskUtils.TYPE_WHITE, list.getType(AppFixtures.KEPT));
        assertEquals(AppTaskUtils.TYPE_UNKNOWN, list.getType(AppFixtures.SYS_UID));
        assertEquals(AppTaskUtils.TYPE_UNKNOWN, list.getType("com.android.phone"));
        // After reopening, USER is unknown again, so the classification was never written to the
        // database.
        assertEquals(AppTaskUtils.TYPE_UNKNOWN, reopen().getType(AppFixtures.USER));
    }

    @Test
    public void runningListNeverSelectsThisAppOrProtectedOnes() throws Exception {
        // This calls reset again and installs the shared processes and the KEPT entry.
        AppFixtures.withRunningApps();
        AppTaskUtils.getInstance(ctx).add(ctx.getPackageName(), AppTaskUtils.TYPE_BLACK);
        // Black-listing the app itself and the system app checks that those entries do not
        // override the rules that exclude or flag them.
        AppTaskUtils.getInstance(ctx).add(AppFixtures.SYS, AppTaskUtils.TYPE_BLACK);
        HashMap<String, ProcessItem> map = new HashMap<String, ProcessItem>();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only USER and one item flagged sys are returned. The app itself appears in the map
        // marked isSelf and unchecked, and the uid 1000 process is left out of the map entirely.
        List<ProcessItem> list = AppTaskUtils.getRunningTaskList(ctx, am, map, false, false, null);
        assertEquals(2, list.size());
        assertEquals(AppFixtures.USER, list.get(0).pkgName);
        assertTrue(list.get(1).sys);
        assertTrue(map.get(ctx.getPackageName()).isSelf);
        assertFalse(map.get(ctx.getPackageName()).checked);
        assertFalse(map.containsKey(AppFixtures.SYS_UID));
    }

    @Test
    public void oneKeyAndSystemListsMatchAsDocumented() {
        // Names must match exactly; android.foo and com.android.phone2 do not count as prefix
        // matches.
        assertTrue(AppTaskUtils.isOneKeyProtected("com.android.providers.media"));
        assertTrue(AppTaskUtils.isOneKeyProtected("android"));
        assertFalse(AppTaskUtils.isOneKeyProtected("android.foo"));
        assertFalse(AppTaskUtils.isOneKeyProtected("com.android.phone2"));
        assertTrue(AppTaskUtils.isSuggestSysProtect("com.android.mms"));
        // The suggested-system check is case sensitive.
        assertFalse(AppTaskUtils.isSuggestSysProtect("com.android.MMS"));
        // The last argument decides whether the suggested-system list applies at all.
        assertTrue(AppTaskUtils.isSuggestProtected(ctx, "com.android.mms", true));
        assertFalse(AppTaskUtils.isSuggestProtected(ctx, "com.android.mms", false));
        // Uid 10000 passes and 9999 does not, and the process named system is rejected even with
        // uid 10000.
        assertTrue(AppTaskUtils.checkRunningProcess("com.example", 10000));
        assertFalse(AppTaskUtils.checkRunningProcess("com.example", 9999));
        assertFalse(AppTaskUtils.checkRunningProcess("system", 10000));
    }

    @Test
    public void packageNamePrefersTheProcessNameThenTheLastEntry() {
        // A process name found in pkgList is returned as is. A name with :remote is not in the
        // list, so the last entry c is used. With no list, the process name itself comes back.
        RunningAppProcessInfo process = new RunningAppProcessInfo("b", 1, new String[] {"a", "b", "c"});
        assertEquals("b", AppTaskUtils.getPackageName(process));
        process.processName = "b:remote";
        assertEquals("c", AppTaskUtils.getPackageName(process));
        process.pkgList = null;
        assertEquals("b:remote", AppTaskUtils.getPackageName(process));
    }

    @Test
    public void homeAndImeAreLookedUpOnlyAfterTheirTimeoutsAndProtected() {
        homeAndIme();
        // Right after reset the caches have not timed out, so both lookups return null even though
        // the IME and home app exist.
        assertNull(AppTaskUtils.getCurrentImePackage(ctx));
        assertNull(AppTaskUtils.getCurrentHome(ctx));
        afterTimeouts();
        assertEquals(IME, AppTaskUtils.getCurrentImePackage(ctx));
        assertEquals(HOME, AppTaskUtils.getCurrentHome(ctx));
        assertEquals(List.of(HOME), AppTaskUtils.getHomePackages(ctx));
        // The current IME is protected even when the system suggestions are off.
        assertTrue(AppTaskUtils.isSuggestProtected(ctx, IME, false));
        ProcessItem item = new ProcessItem();
        item.pkgName = HOME;
        assertTrue(AppTaskUtils.isExtraAutoProtected(ctx, item));
        item.pkgName = AppFixtures.USER;
        assertFalse(AppTaskUtils.isExtraAutoProtected(ctx, item));
        // A foreground item is protected even though USER is otherwise not.
        item.foreground = true;
        assertTrue(AppTaskUtils.isExtraAutoProtected(ctx, item));
    }
}
