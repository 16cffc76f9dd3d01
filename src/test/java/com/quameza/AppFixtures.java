/*
 * Prepares shared state for the Robolectric tests. reset uses reflection to clear the static
 * singletons and the cached IME and home lookups, which would otherwise carry over from one test
 * to the next. install registers a package with the shadow package manager. withRunningApps builds
 * on both to give every test the same set of installed packages, running processes and
 * protected-list entry.
 */
package com.quameza;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quameza.youhua.processmgr.utils.AppTaskUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's statics outlive a Robolectric test, so each test drops them first. */
public final class AppFixtures {
    public static final String USER = "com.example.user";
    public static final String KEPT = "com.example.kept";
    public static final String SYS = "com.example.sys";
    public static final String SYS_UID = "com.example.sysuid";

    /**
     * Must run before any test touches OptimizeManager or AppTaskUtils, because their getInstance
     * methods return whatever the statics still hold.
     */
    public static void reset() throws Exception {
        set(OptimizeManager.class, "sInstance", null);
        set(AppTaskUtils.class, "sInstance", null);
        set(AppTaskUtils.class, "sCurrentImePackage", null);
        set(AppTaskUtils.class, "sCurrentHomePackage", null);
        set(AppTaskUtils.class, "sLastCheckImeTime", 0L);
        set(AppTaskUtils.class, "sLastCheckHomeTime", 0L);
        // The home package list is a separate cache, so it is emptied through the class's own
        // method rather than by reflection.
        AppTaskUtils.clearHomePackages();
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // The targets are private statics; the receiver passed to set is null because the fields
        // are static.
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void install(Context ctx, String pkg, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The uid and flags are what the code under test reads: FLAG_SYSTEM marks a system app,
        // and uid 1000 marks the system uid.
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    /**
     * Drops the statics, then runs two user apps, KEPT protected by the list, a system app, an app
     * under the system uid and this app: one app is to be cleaned. Returns the app's context.
     */
    public static Context withRunningApps() throws Exception {
        reset();
        Context ctx = RuntimeEnvironment.getApplication();
        install(ctx, USER, 10001, 0);
        install(ctx, KEPT, 10002, 0);
        install(ctx, SYS, 10003, ApplicationInfo.FLAG_SYSTEM);
        install(ctx, SYS_UID, 1000, 0);
        List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
        // Each row pairs a package with its uid, and the last row is the app under test itself, so
        // the self-exclusion rules get exercised.
        String[][] apps = {{USER, "10001"}, {KEPT, "10002"}, {SYS, "10003"}, {SYS_UID, "1000"},
                {ctx.getPackageName(), "10004"}};
        for (String[] app : apps) {
            // Pids are 100 upward in list order, so each process gets its own pid.
            RunningAppProcessInfo process = new RunningAppProcessInfo(app[0], processes.size() + 100,
                    new String[] {app[0]});
            process.uid = Integer.parseInt(app[1]);
            // Every process is marked cached, so importance never decides which one is treated as
            // foreground.
            process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(process);
        }
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // KEPT goes into the stored protected list only after reset, so it lands in a freshly
        // opened instance.
        AppTaskUtils.getInstance(ctx).add(KEPT, AppTaskUtils.TYPE_WHITE);
        return ctx;
    }
}
