/*
 * Keeps a per-package kill-list setting (TYPE_BLACK, TYPE_WHITE, or absent meaning TYPE_UNKNOWN)
 * in memory, backed by an SQLite table, and uses it to scan running processes and started services
 * for cleaning. The singleton loads every stored row when it is built; add() then updates the map
 * and writes a row only when the value changes, while the static delete() removes the row and the
 * map entry and notifies listeners. Protection checks combine fixed package lists with the current
 * home and input-method packages, which are cached in static fields with time limits.
 * getRunningTaskList merges processes and services into one ProcessItem per package, reports each
 * to an optional listener, and returns the items left checked.
 */
package com.quameza.youhua.processmgr.utils;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.quameza.util.Constants;
import com.quameza.youhua.processmgr.ProcessItem;
import com.quameza.youhua.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppTaskUtils {

    private static final boolean DEBUG = Constants.DEBUG;
    private static final String TAG = "TKListMgrBase";
    public static final int TYPE_BLACK = -1;
    public static final int TYPE_WHITE = 1;
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Entries ending in "." are package prefixes; all other entries must match exactly.
     */
    private static final String[] ONEKEY_PROTECTED_LIST = {
            "com.android.providers.", "system", "com.android.phone", "android",
            "com.android.systemui", "com.baidu.easyroot"
    };

    private static final String[] AUTO_PROTECTED_LIST = {
    /** Add your common used system service here */
    };

    // Sorted in the static block below so it can be binary-searched.
    private static final String[] SYS_PROTECTED_LIST = {
            "com.android.smspush", "com.android.mms", "com.wali.miui.networkassistant",
            "com.bel.android.dspmanager", "com.android.bluetooth", "com.meizu.cloud",
            "com.sonyericsson.android.support", "com.sonyericsson.digitalclockwidget",
            "com.google.android.apps.maps", "com.google.android.location", "com.google.android.gsf",
            "com.motorola.usb", "com.sec.android.widgetapp.digitalclock",
            "com.sec.android.widgetapp.buddiesnow", "com.sec.android.provider.logsprovider",
    };
    static {
        Arrays.sort(SYS_PROTECTED_LIST);
    }

    /**
     * True only for exact matches; callers apply it only to system apps.
     */
    public static boolean isSuggestSysProtect(String pkg) {
        return Arrays.binarySearch(SYS_PROTECTED_LIST, pkg) >= 0;
    }

    private static AppTaskUtils sInstance;
    /**
     * Keyed by package name and guarded by its own monitor; a missing key reads as TYPE_UNKNOWN.
     */
    private final HashMap<String, Integer> mAppsList = new HashMap<String, Integer>();
    private final TKDBOpenHelper mDbOpenHelper;
    private final ArrayList<PackageChangeListener> mPackageChangeListeners
            = new ArrayList<PackageChangeListener>();

    /**
     * Opening the database for writing makes the helper create or upgrade the table first; every
     * stored row is then copied into the map, so the map mirrors the database from the start.
     */
    private AppTaskUtils(Context context) {
        mDbOpenHelper = new TKDBOpenHelper(context.getApplicationContext());
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        Cursor result = db.query(TKDBOpenHelper.TABLE_NAME,
            new String[] {
                    TKDBOpenHelper.FIELD_PKG_NAME, TKDBOpenHelper.FIELD_PKG_TYPE
            }, null, null, null, null, null);
        while (result.moveToNext()) {
            String pkgName = result.getString(0);
            int type = result.getInt(1);
            mAppsList.put(pkgName, type);
        }
        result.close();
        db.close();
    }

    /**
     * Adds a computed type for each installed package not yet in the map whose uid and name pass
     * checkRunningProcess; these types are kept in memory only and not written to the database.
     */
    public void loadWhiteList(Context cxt) {
        List<PackageInfo> allApps = cxt.getPackageManager().getInstalledPackages(0);
        for (PackageInfo ai : allApps) {
            if (!mAppsList.containsKey(ai.packageName) && checkRunningProcess(ai.packageName, ai.applicationInfo.uid)) {
                int type = checkType(cxt, ai);
                synchronized (mAppsList) {
                    mAppsList.put(ai.packageName, type);
                }
            }
        }
    }

    /**
     * A stored type always wins; otherwise suggested-protected packages, the current home and the
     * current input method become TYPE_WHITE, and every other package becomes TYPE_BLACK.
     */
    private int checkType(Context cxt, PackageInfo ai) {
        String pkgName = ai.packageName;
        int type = getType(pkgName);
        if (type == TYPE_UNKNOWN) {
            if (isSuggestProtected(cxt, pkgName, PackageUtils.isSystemApp(ai.applicationInfo.flags))) {
                type = TYPE_WHITE;
            } else if (pkgName.equals(getCurrentHome(cxt)) ||
                    pkgName.equals(getCurrentImePackage(cxt))) {
                type = TYPE_WHITE;
            } else {
                type = TYPE_BLACK;
            }
        }
        return type;
    }

    /**
     * 获取默认实例
     * @param context
     * @return
     */
    public static synchronized AppTaskUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppTaskUtils(context);
        }
        return sInstance;
    }

    /**
     * Filled lazily on first use and kept until clearHomePackages(), so newly installed launchers
     * appear only after a clear.
     */
    private static ArrayList<String> sHomeSet = new ArrayList<String>();

    public synchronized static void clearHomePackages() {
        sHomeSet.clear();
    }

    /**
     * Returns the shared cached list itself, sorted by package name; one package can appear more
     * than once if it has several home activities.
     */
    public synchronized static ArrayList<String> getHomePackages(Context cxt) {
        if (sHomeSet.isEmpty()) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> homes = cxt.getPackageManager().queryIntentActivities(mainIntent, 0);
            for (int i = 0; i < homes.size(); i++) {
                ResolveInfo info = homes.get(i);
                String launcherName = info.activityInfo.packageName;
                sHomeSet.add(launcherName);
            }
            Collections.sort(sHomeSet);
        }
        return sHomeSet;
    }

    /**
     * 添加应用条目
     * @param pkgName
     * @param type TYPE_BLACK/TYPE_WHITE
     */
    public Integer add(String pkgName, int type) {
        Integer ret;
        synchronized (mAppsList) {
            ret = mAppsList.put(pkgName, type);
        }
        // The database is touched only for a new package or a changed value.
        if (ret == null || type != ret.intValue()) {
            // Update current config and write to database.
            ContentValues values = new ContentValues();
            values.put(TKDBOpenHelper.FIELD_PKG_NAME, pkgName);
            values.put(TKDBOpenHelper.FIELD_PKG_TYPE, type);
            SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
            db.replace(TKDBOpenHelper.TABLE_NAME, null, values);
            db.close();
            ret = ret == null? 0 : ret;
        }
        return ret;
    }

    /**
     * Changes neither the map nor the database; it only forwards the new package name to
     * registered listeners, and does nothing before the singleton exists.
     */
    public static void add(String packageName) {
        if (sInstance != null) {
            sInstance.newPackageAdded(packageName);
        }
    }

    private void newPackageAdded(String packageName) {
        synchronized (mPackageChangeListeners) {
            for (PackageChangeListener l : mPackageChangeListeners) {
                l.onPackageAdded(packageName);
            }
        }
    }

    /**
     * 删除应用条目，会触发PackageRemoveListener回调
     * @param pkgName
     */
    public static void delete(Context cxt, String pkgName) {
        TKDBOpenHelper dbHelper = new TKDBOpenHelper(cxt);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TKDBOpenHelper.TABLE_NAME, TKDBOpenHelper.FIELD_PKG_NAME + "=?",
                new String[] {pkgName});
        db.close();
        if (sInstance != null) {
            sInstance.delete(pkgName);
        }
    }

    /**
     * 注册包删除监听回调
     * @param l
     */
    public void registerPackageRemoveListener(PackageChangeListener l) {
        synchronized (mPackageChangeListeners) {
            if (!mPackageChangeListeners.contains(l)) {
                mPackageChangeListeners.add(l);
            }
        }
    }

    /**
     * 注销包删除监听回调
     * @param l
     */
    public void unregisterPackageRemoveListener(PackageChangeListener l) {
        synchronized (mPackageChangeListeners) {
            mPackageChangeListeners.remove(l);
        }
    }

    /**
     * Callbacks run while holding the listener-list lock, on the caller's thread.
     */
    private void delete(String pkgName) {
        synchronized (mAppsList) {
            mAppsList.remove(pkgName);
        }
        synchronized (mPackageChangeListeners) {
            for (PackageChangeListener prl : mPackageChangeListeners) {
                prl.onPackageRemoved(pkgName);
            }
        }
    }

    /**
     * 获取包状态
     * @param pkgName
     * @return TYPE_BLACK/TYPE_WHITE/TYPE_UNKNOWN
     */
    public int getType(String pkgName) {
        synchronized (mAppsList) {
            return mAppsList.containsKey(pkgName) ? mAppsList.get(pkgName) : TYPE_UNKNOWN;
        }
    }

    /**
     * 获取全部包信息
     * @return HashMap<String, Integer> key:包名, value:TYPE_BLACK/TYPE_WHITE
     */
    public HashMap<String, Integer> getAppsList() {
        return mAppsList;
    }

    public boolean isEmptyList() {
        synchronized (mAppsList) {
            return mAppsList.isEmpty();
        }
    }

    private static String sCurrentImePackage = null;
    private static long sLastCheckImeTime = 0;
    /**
     * Milliseconds; the input-method package is looked up again at most every 30 seconds.
     */
    private static final int IME_TIMEOUT = 30000;

    /**
     * Because the last-check time starts at 0, no lookup happens until elapsedRealtime exceeds
     * 30000 ms; until then the cached null is returned.
     */
    public static String getCurrentImePackage(Context cxt) {
        if (sLastCheckImeTime + IME_TIMEOUT < SystemClock.elapsedRealtime()) {
            sCurrentImePackage = PackageUtils.getCurrentImePackage(cxt);
            sLastCheckImeTime = SystemClock.elapsedRealtime();
        }
        return sCurrentImePackage;
    }

    private static String sCurrentHomePackage = null;
    private static long sLastCheckHomeTime = 0;
    /**
     * Milliseconds; the current home is resolved again at most every 5 minutes.
     */
    private static final int HOME_TIMEOUT = 300000;

    /**
     * Resolves the default home activity; if that throws SecurityException or resolves nothing,
     * the current home is known only when exactly one home package exists, and otherwise the
     * previous cached value is kept.
     */
    public static String getCurrentHome(Context cxt) {
        if (sLastCheckHomeTime + HOME_TIMEOUT < SystemClock.elapsedRealtime()) {
            Intent filter = new Intent(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager pm = cxt.getPackageManager();
            ResolveInfo ri = null;
            try {
                ri = pm.resolveActivity(filter, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (SecurityException e) {

            }
            if (ri == null || ri.activityInfo == null) {
                ArrayList<String> list = getHomePackages(cxt);
                if (list.size() == 1) {
                    sCurrentHomePackage = list.get(0);
                }
            } else {
                sCurrentHomePackage = ri.activityInfo.packageName;
            }
            sLastCheckHomeTime = SystemClock.elapsedRealtime();
        }
        return sCurrentHomePackage;
    }

    /**
     * Example: "com.android.providers.media" matches the prefix "com.android.providers.", but
     * "android.foo" does not match "android", which needs an exact match.
     */
    public static boolean isOneKeyProtected(String pkg) {
        boolean result = false;
        for (String item : ONEKEY_PROTECTED_LIST) {
            if (pkg.equals(item) ||
                (item.endsWith(".") && pkg.startsWith(item))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Prefers the package whose name equals the process name, then the last package in pkgList,
     * then the process name. Example: process "com.a:push" with pkgList ["com.a"] gives "com.a".
     */
    public static String getPackageName(ActivityManager.RunningAppProcessInfo amProcess) {
        final String pname = amProcess.processName;
        String pkgName = null;
        if (amProcess.pkgList != null) {
            for (String s : amProcess.pkgList) {
                pkgName = s;
                if (s.equals(pname)) {
                    break;
                }
            }
        }
        if (pkgName == null) {
            pkgName = pname;
        }
        return pkgName;
    }

    public static boolean checkRunningProcess(String pkg, int uid) {
        // Uids below Process.FIRST_APPLICATION_UID belong to system components and are never
        // offered for cleaning, and neither are one-key-protected names.
        return uid >= Process.FIRST_APPLICATION_UID && !isOneKeyProtected(pkg);
    }

    /**
     * Used only for automatic cleaning, to keep the input method, the home apps and items marked
     * foreground from being cleaned.
     */
    public static boolean isExtraAutoProtected(final Context cxt, final ProcessItem item) {
        return item.pkgName.equals(getCurrentImePackage(cxt)) ||
                item.pkgName.equals(getCurrentHome(cxt)) ||
                item.foreground ||
                getHomePackages(cxt).contains(item.pkgName);
    }

    /**
     * Checks run in order: current input method or home returns true at once, then the
     * auto-protected prefixes, and last the system list, which applies only when isSystem is true.
     */
    public static boolean isSuggestProtected(final Context cxt, final String pkgName, final boolean isSystem) {
        boolean result = pkgName.equals(getCurrentImePackage(cxt)) ||
                pkgName.equals(getCurrentHome(cxt));
        if (!result) {
            for (String item : AUTO_PROTECTED_LIST) {
                if (pkgName.equals(item) ||
                    (item.endsWith(".") && pkgName.startsWith(item))) {
                    result = true;
                    break;
                }
            }
        } else {
            return result;
        }
        if (!result) {
            result = isSystem ? isSuggestSysProtect(pkgName) : false;
        }
        return result;
    }

    public static interface PackageChangeListener {
        public void onPackageAdded(String pkgName);
        public void onPackageRemoved(String pkgName);
    }

    /**
     * 汇报获取到的任务列表进度, 一个Task就是正在运行的进程
     */
    public static interface GetRunningTaskListListener {
        /**
         * 获取到Task的总数
         * @param total
         */
        public void onGetTotalTaskCount(int total);
        /**
         * 获取到新的Task
         * @param items
         */
        public void onProgress(ProcessItem ...items);
    }

    /**
     * doPublishProgress makes the protected publishProgress callable from code outside the task.
     */
    public abstract static class AppAsyncTask<T, V, S> extends AsyncTask<T, V, S> {

        public abstract void setTotal(int total);

        public void doPublishProgress(V ... values) {
            publishProgress(values);
        }
    }

    /**
     * A checked item is stored as TYPE_BLACK and an unchecked one as TYPE_WHITE, through add() so
     * unchanged values are not written again.
     */
    public void update(ProcessItem process) {
        int value = process.checked? TYPE_BLACK : TYPE_WHITE;
        add(process.pkgName, value);
    }

    /**
     * processMap is filled across calls and keyed by package, so several processes and services
     * of one package share a single ProcessItem. The returned list holds only checked items. The
     * total reported to the listener counts processes but not services.
     */
    public static List<ProcessItem> getRunningTaskList(final Context ctx,
            final ActivityManager am, final HashMap<String, ProcessItem> processMap,
            boolean loadIcon, final boolean isAuto, GetRunningTaskListListener listener) {

        // Read only for the debug timing log at the end.
        long timeStart = SystemClock.elapsedRealtime();
        final List<ProcessItem> selectedProcessList = new ArrayList<ProcessItem>();
        final List<ActivityManager.RunningAppProcessInfo> runProcessList = am
                .getRunningAppProcesses();
        // With no process list the listener is never told a total and an empty list is returned.
        if (runProcessList == null) {
            return selectedProcessList;
        }
        if (listener != null) {
            listener.onGetTotalTaskCount(runProcessList.size());
        }
        final List<ActivityManager.RunningServiceInfo> runServiceList = am
                .getRunningServices(100);

        ProcessItem process;
        final AppTaskUtils whiteListMgr = AppTaskUtils.getInstance(ctx);
        final PackageManager pm = ctx.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo amProcess : runProcessList) {
            String pkgName = AppTaskUtils.getPackageName(amProcess);
            // A package already in processMap skips all setup below and only gains this pid, so
            // its checked state from the first visit stands.
            process = processMap.get(pkgName);
            if (process == null) {
                if (DEBUG) {
                    Log.d(TAG, "checking package " + pkgName + " : " + amProcess.uid);
                }
                // An empty progress call keeps the listener's count moving for processes that are
                // excluded.
                if (!AppTaskUtils.checkRunningProcess(pkgName, amProcess.uid)) {
                    if (listener != null) {
                        listener.onProgress();
                    }
                    continue;
                }
                process = new ProcessItem();
                if (loadIcon) {
                    ApplicationInfo ai;
                    try {
                        ai = pm.getApplicationInfo(pkgName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package the manager cannot find is skipped without a progress report.
                        continue;
                    }
                    process.init(pm, ai, amProcess);
                } else {
                    process.init(pkgName, amProcess);
                    process.sys = PackageUtils.isSystemApp(ctx, pkgName);
                }
                // 获取选框列表状态
                process.updateChecked(ctx, whiteListMgr);
                // Our own package is forced unchecked and marked protected, after updateChecked so
                // it cannot be overridden.
                if (ctx.getPackageName().equals(pkgName)) {
                    process.checked = false;
                    process.isSelf = true;
                    process.isSuggestedProtected = true;
                }

                //执行自动清理时,额外保护的部分进程
                if(isAuto && process.checked && AppTaskUtils.isExtraAutoProtected(ctx, process)){
                    process.checked = false;
                }

                if (DEBUG) {
                    Log.d(TAG, "package " + pkgName + ":" + process.foreground + " mark--"
                            + process.checked + " : " + AppTaskUtils.sHomeSet.contains(pkgName));
                }
            }
            process.addPid(amProcess.pid);
            // Storing the item lets later processes and services of the same package reuse it.
            processMap.put(pkgName, process);
            // Invalid items stay in processMap but are neither reported nor selected.
            if (loadIcon && !process.isValid()) {
                Log.w(TAG, "Bad process: " + pkgName + ", label: " + process.label + ", icon: " + process.icon);
                continue;
            }
            // The same ProcessItem can be reported several times when a package has several
            // processes or services.
            if (listener != null) {
                listener.onProgress(process);
            }
            addCheckedProcess(process, selectedProcessList);
        }
        if (runServiceList != null) {
            for (ActivityManager.RunningServiceInfo amService : runServiceList) {
                // Only services that were started and have no pending restart count; excluded
                // service packages send no progress, since the total covered processes only.
                if ((amService.started) && amService.restarting <= 0) {
                    String pkgName = amService.service.getPackageName();
                    process = processMap.get(pkgName);
                    if (process == null) {
                        if (DEBUG) {
                            Log.d(TAG, "checking package " + pkgName + " : " + amService.uid);
                        }
                        if (!AppTaskUtils.checkRunningProcess(pkgName, amService.uid)) {
                            continue;
                        }
                        process = new ProcessItem();
                        if (loadIcon) {
                            ApplicationInfo ai;
                            try {
                                ai = pm.getApplicationInfo(pkgName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                continue;
                            }
                            process.init(pm, ai, amService);
                        } else {
                            process.init(pkgName, amService);
                            process.sys = PackageUtils.isSystemApp(ctx, pkgName);
                        }
                        // 获取选框列表状态
                        process.updateChecked(ctx, whiteListMgr);
                        if (ctx.getPackageName().equals(pkgName)) {
                            process.checked = false;
                            process.isSelf = true;
                            process.isSuggestedProtected = true;
                        }

                        //执行自动清理时,额外保护的部分进程
                        if(isAuto && process.checked && AppTaskUtils.isExtraAutoProtected(ctx, process)){
                            process.checked = false;
                        }

                        if (DEBUG) {
                            Log.d(TAG, "package " + pkgName + " mark? " + process.checked);
                        }
                    }
                    process.addPid(amService.pid);
                    // Records which services the item holds, besides its pid.
                    process.services.add(amService.service);
                    processMap.put(pkgName, process);
                    if (loadIcon && !process.isValid()) {
                        Log.w(TAG, "Bad service: " + pkgName + ", label: "
                                + process.label + ", service: " + amService.service);
                        continue;
                    }
                    if (listener != null) {
                        listener.onProgress(process);
                    }
                    addCheckedProcess(process, selectedProcessList);
                }
            }
        }
        if (DEBUG) {
            long timeSnap = SystemClock.elapsedRealtime() - timeStart;
            Log.d(TAG, "getRunningTaskList takes: " + timeSnap + "ms");
        }

        return selectedProcessList;
    }

    private static void addCheckedProcess(ProcessItem process,
            List<ProcessItem> processList) {
        // The shared per-package item is listed at most once however many processes or services it
        // has.
        if (process.checked && !processList.contains(process)) {
            processList.add(process);
        }
    }

}
