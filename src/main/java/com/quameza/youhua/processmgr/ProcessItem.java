/*
 * Describes one running app package for the process manager: its identity, pids, services, memory
 * and cpu figures, and flags for system, cleanable, protected and killed. The init overloads fill
 * it from a running process or a running service, and the ApplicationInfo variants also load the
 * label, icon and system flag. updateChecked then derives the cleanable flag from the white or
 * black list type. The IdIndex and StatefulItem methods expose the first pid and a display state.
 */
package com.quameza.youhua.processmgr;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.quameza.youhua.processmgr.utils.AppTaskUtils;
import com.quameza.youhua.utils.PackageUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 对应一个进程的信息 ，进程可能包含多个服务
 * 
 * 
 */
public class ProcessItem implements IdIndex, StatefulItem, Serializable{
	private static final long serialVersionUID = 7812261183770300071L;
	/** 包名 */
	public String pkgName;
	/** 应用名 */
	public String label;
	/** 应用图标 */
	public Drawable icon;
	/** 本进程中活动的pid列表 */
	public ArrayList<Integer> pids = new ArrayList<Integer>();
	/** 系统进程 */
	public boolean sys;
	/** 选中状态，作为可清理进程使用 */
	public boolean checked;
	/** 占用内存 */
	public int memory;
	/** 占用内存，字符串表达 */
	public String memSize = "0.0";
	/** 本进程前台状态 */
	public boolean foreground;
	/** 对应进程中的所有服务 */
	public ArrayList<ComponentName> services = new ArrayList<ComponentName>();
	/** 加锁状态，作为正在被保护名单 */
	public boolean isProtected = false;
	/** 已经杀掉本组进程 */
	public boolean killed = false;
	/** cpu使用率 */
	public int cpu = 0;
	/** 是否是本应用 */
	public boolean isSelf = false;
	
	public int mState = STATE_HIDEN;
	
	/** 是否是建议加锁 */
	public boolean isSuggestedProtected = false;
	

	
	/**
	 * 包名、应用名和图标是否都已获取
	 * */
	public boolean isValid() {
		return ((pkgName != null) && (label != null) && (icon != null));
	}
	
	/**
	 * 以与列表相反的顺序返回pid
	 * */
	public int[] getPidArray() {
		// Fills from the end: pids [10, 20, 30] gives [30, 20, 10].
		int size = pids.size();
		int[] ret = new int[size];
		for (int pid : pids) {
			ret[--size] = pid;
		}
		return ret;
	}
	
	/**
	 * 添加PID
	 * */
	public void addPid(int pid) {
		// pid is boxed, so contains compares by value and each pid is kept once.
		if (!pids.contains(pid)) {
			pids.add(pid);
		}
	}
	
	/**
	 * 将正在运行的应用信息刷进进程Map中的项
	 * */
	public void init(String pkgname, ActivityManager.RunningAppProcessInfo amProcess) {
		this.pkgName = pkgname;
		// Counts as foreground only when importance lies in the inclusive range from
		// IMPORTANCE_FOREGROUND to IMPORTANCE_VISIBLE.
		foreground = (amProcess.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) &&
			(amProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}
	
	/**
	 * 将应用信息补齐，作为可以操作的进程项
	 * */
	public void init(PackageManager pm, ApplicationInfo ai, ActivityManager.RunningAppProcessInfo amProcess) {
		init(ai.packageName, amProcess);
		label = ai.loadLabel(pm).toString();
		icon = ai.loadIcon(pm);
		sys = PackageUtils.isSystemApp(ai.flags);
	}
	
	/**
	 * 将正在运行的服务信息附加到ProcessItem上
	 * */
	public void init(String pkgname, ActivityManager.RunningServiceInfo amService) {
		this.pkgName = pkgname;
		foreground = amService.foreground;
	}
	
	/**
	 * 将应用信息附加到ProcessItem
	 * */
	public void init(PackageManager pm, ApplicationInfo ai, ActivityManager.RunningServiceInfo amService) {
		init(ai.packageName, amService);
		label = ai.loadLabel(pm).toString();
		icon = ai.loadIcon(pm);
		sys = PackageUtils.isSystemApp(ai.flags);
	}

	/**
	 * 跟新当前进程的check状态
	 */
	public void updateChecked(Context cxt, AppTaskUtils whiteListMgr) {
		// A white-list type forces false and a black-list type true; for any other type checked is
		// the opposite of the suggestion, which is recomputed on every call either way.
		int type = whiteListMgr.getType(pkgName);
		isSuggestedProtected = AppTaskUtils.isSuggestProtected(cxt, pkgName, sys);
		if (type == AppTaskUtils.TYPE_WHITE) {
			checked = false;
		} else if (type == AppTaskUtils.TYPE_BLACK) {
			checked = true;
		} else {
			checked = !isSuggestedProtected;
		}
	}

	@Override
	public long getId() {
		// The first pid added, or -1 while no pid is recorded.
		if (pids.size() > 0) {
			return pids.get(0);
		} else {
			return -1;
		}
	}

	// ============================================================
	// methods for debug
	// ============================================================
	@Override
	public String toString() {
		return pkgName + "(" + label + ")" + mState;
	}

	@Override
	public int state() {
		return mState;
	}

	@Override
	public void setState(int state) {
		mState = state;
	}

	@Override
	public boolean isClickable() {
		// Clickable only when the item is not this app itself.
		return !isSelf;
	}
}
