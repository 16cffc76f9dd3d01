/*
 * Holds static settings: two long timestamps kept in a private SharedPreferences file, a
 * single-value enum and the debug switch.
 */
package com.quameza.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 静态常量
 * 
 */
public final class Constants {

  private Constants() {

  }

	
	/** SharedPreference文件名称 */
	private static final String SP_FILE_NAME = "booster_file";
	
	/** 上次配置下载时间 */
	private static final String SPKEY_CONFIG_FETCHING_TIME = "config_fetching_time";
	public static long getConfigFetchingTime(Context ctx) {
		SharedPreferences sf = ctx.getSharedPreferences(SP_FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns 0 when the time was never stored.
		long value = sf.getLong(SPKEY_CONFIG_FETCHING_TIME, 0);
		return value;
	}
	public static void setConfigFetchingTime(Context ctx, long time) {
		SharedPreferences sf = ctx.getSharedPreferences(SP_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sf.edit();
		ed.putLong(SPKEY_CONFIG_FETCHING_TIME, time);
		// commit writes synchronously, so the value is on disk before this returns.
		ed.commit();
	}
	
	/** 用户启动主管家的时间 */
	private static final String SPKEY_ACTIVE_TIME = "active_time";
	public static long getActiveTime(Context ctx) {
		SharedPreferences sf = ctx.getSharedPreferences(SP_FILE_NAME,
				Context.MODE_PRIVATE);
		long value = sf.getLong(SPKEY_ACTIVE_TIME, 0);
		return value;
	}

	public static void setActiveTime(Context ctx, long time) {
		SharedPreferences sf = ctx.getSharedPreferences(SP_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sf.edit();
		ed.putLong(SPKEY_ACTIVE_TIME, time);
		ed.commit();
	}
	
	public static enum StatisticType {
		UE_STATISTIC
	}
	
	/**
	 * Not final, but other classes copy it into their own static final DEBUG when they load, so
	 * changing it later does not reach those copies.
	 */
	public static boolean DEBUG = false;

}
