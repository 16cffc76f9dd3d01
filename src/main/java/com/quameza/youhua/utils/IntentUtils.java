/*
 * Returns true when at least one activity on the device can handle the intent, as resolved by the
 * package manager.
 */
package com.quameza.youhua.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
	public static boolean isActivityAvailable(Context cxt, Intent intent){
		return cxt.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}
	
}
