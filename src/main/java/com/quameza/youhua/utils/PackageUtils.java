/*
 * Wraps package manager and activity manager calls. It reads the label, version and icon of an APK
 * file, opens the system app-details screen across platform levels, checks the system flag and
 * finds the current input method's package. killPackage works on a new thread: it can write a
 * command to a shared su process held in static fields, then asks ActivityManager to stop the
 * package. destoryKillPackageUsedInstance closes that process. Both take the same lock, so the
 * shell is never written to while it is being closed.
 */
package com.quameza.youhua.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quameza.util.Constants;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.List;

public class PackageUtils {
	
	private static final String TAG = "PackageUtils";
	private static final boolean DEBUG = Constants.DEBUG;
	public static final String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS"; 
	
	/**
	 * The shared su shell is created lazily by killPackage's thread and stays open across calls
	 * until destoryKillPackageUsedInstance clears it.
	 */
	private static Runtime runtime = null;
	private static Process mProcess = null;
	
	private static OutputStream os;
	private static DataOutputStream dos;
	
	/**
	 * Guards the four shell fields. The static synchronized monitor on killPackage is a different
	 * lock, held only while the thread is started.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Holder filled by getArchievePkgInfo; label may be null.
	 */
	public static class PkgInfo{
		public String pkgName;
		public String versionName;
		public Drawable icon;
		public int versionCode;
		public String label;
	}
	
	/**
	 * Returns null when the archive can't be parsed or getPackageArchiveInfo throws.
	 */
	public static PkgInfo getArchievePkgInfo(Context context, String apkFilepath){
		
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try{
			pkgInfo = pm.getPackageArchiveInfo(apkFilepath, 0);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		if(pkgInfo == null){
			return null;
		}
		ApplicationInfo appInfo = pkgInfo.applicationInfo;
		// Pointing both source paths at the APK makes the label and icon below load from that
		// file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			appInfo.sourceDir = apkFilepath;
			appInfo.publicSourceDir = apkFilepath;
		}
		
		PkgInfo info = new PkgInfo();
		
		info.pkgName = pkgInfo.packageName;
		info.versionName = pkgInfo.versionName;
		info.versionCode = pkgInfo.versionCode;
		
		CharSequence label = pm.getApplicationLabel(appInfo);
		if(label != null){
			info.label = label.toString();
		}
		else{
			info.label = null;
		}
		
		info.icon = pm.getApplicationIcon(appInfo);
		return info;
	}
	
	/**
	 * From Gingerbread on, it uses the public details action with a package: URI. Earlier levels
	 * target the Settings InstalledAppDetails class, with an extra key that differs on Froyo.
	 */
	public static Intent getAppDetailsIntent(String pkgName){
		Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkgName, null));
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            	intent.putExtra("pkg", pkgName);
            }
            else {
            	intent.putExtra("com.android.settings.ApplicationPkgName", pkgName);
            }
        }
        
        return intent;
	}
	
	public static void openInstalledDetail(Context context, String pkgName){
		Intent intent = getAppDetailsIntent(pkgName);
		
		// Nothing starts when no activity resolves the intent. NEW_TASK is needed because context
		// may not be an activity.
		if(IntentUtils.isActivityAvailable(context, intent)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
		}
	}
	
	/**
	 * This overload always takes the root path.
	 */
	public static void killPackage(Context context, String pkgName){
		ActivityManager am = (ActivityManager) context
	              .getSystemService(Context.ACTIVITY_SERVICE);
	    killPackage(am, pkgName, true);
	}
	
	/**
	 * 释放 killPackage 使用的 su 进程和输出流
	 */
	public static void destoryKillPackageUsedInstance() {
		// Closes the wrapper stream, then the raw stream, then destroys the process. An exception
		// skips the remaining steps and is logged only when DEBUG is set.
		synchronized (lock) {
			try {
				if (dos != null) {
					dos.close();
					dos = null;
				}
			
				if (os != null) {
					os.close();
					os = null;
				}
			
				if (mProcess != null) {
					mProcess.destroy();
					mProcess = null;
				}
			} catch (Exception e) {
				if (DEBUG){
					Log.d(TAG, "destoryKillPackageUsedInstance fail:" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Same as the three-argument form with root enabled.
	 */
	public static synchronized void killPackage(final ActivityManager am, final String pkgName) {
		killPackage(am, pkgName, true);
	}
	
	@SuppressLint("NewApi")
	public static synchronized void killPackage(final ActivityManager am, final String pkgName,final boolean isUseRoot) {
		
		// quote the package name so the root shell treats it as a single argument
		final String cmd = "service call activity 79 s16 '" + String.valueOf(pkgName).replace("'", "'\\''") + "'\n";
		
		// Work is kept off the caller because exec and pipe writes can block. The monitor is
		// released once the thread starts; the thread takes lock around the su shell.
		new Thread() {
			@Override
			public void run() {
				if (isUseRoot) {
					// One thread at a time starts or writes to the shared su shell, and never while
					// destoryKillPackageUsedInstance closes it.
					synchronized (lock) {
						try {
							if (runtime == null) {
								runtime = Runtime.getRuntime();
							}
						
							// The process is created on the first root call and reused, so later
							// calls write into the same shell.
							if (mProcess == null) {
								mProcess = runtime.exec("su");
							}
						
							os = mProcess.getOutputStream();
							if (os == null) {
								// This jumps to the catch, which only logs; the ActivityManager
								// call below still runs.
								throw new Exception("adb kill package fail,used activitymanager");
							}
						
							if (dos == null) {
								dos = new DataOutputStream(os);
							}
						
							byte[] command = cmd.getBytes("utf-8");
							if (DEBUG){
								Log.i(TAG, "adb kill package :" + pkgName);
							}
						
							// Flushing sends the line to the shell now. A failed write is only
							// logged.
							dos.write(command);
							dos.flush();
						
							if (DEBUG) {
								Log.d(TAG, "cmd:" + cmd + " exec success");
							}
						} catch (Exception e) {
							if (DEBUG){
								Log.d(TAG, "error:" + e.getMessage());
							}
						}
					}
				}
				
				// Runs whether or not the root command succeeded. Froyo and later use
				// killBackgroundProcesses; earlier levels use restartPackage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					am.killBackgroundProcesses(pkgName);
				}else{
					am.restartPackage(pkgName);
				}
			}
		}.start();
	}
	
	public static boolean isSystemApp(int appInfoFlags){
		return (appInfoFlags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * Also returns true for a package that isn't installed, because the default stays true on
	 * NameNotFoundException.
	 */
	public static boolean isSystemApp(Context cxt, String pkgName){
		PackageManager packageManager = cxt.getPackageManager();
		boolean isSystemApp = true;
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(pkgName, 0);
			isSystemApp = isSystemApp(ai.flags);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return isSystemApp;
	}
	
	/**
	 * 获取当前输入法包名
	 */
	public static String getCurrentImePackage(Context ctx) {
		// Matches the default input method id from secure settings against the enabled methods.
		// Returns "" when none matches, including when the setting is null.
		String imeid = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);

		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();

		final int N = inputMethods.size();
		for (int i = 0; i < N; i++) {
			InputMethodInfo imi = inputMethods.get(i);
			if (imi.getId().equals(imeid)) {
				return imi.getPackageName();
			}
		}
		return "";
	}
	
}
