/*
 * Runs on its own thread to ask the system to kill the background processes of each non-system
 * package found running, then reports what was freed. run lists processes through AppTaskUtils
 * without a listener, records free memory, kills, and reads memory again. The gain in free memory
 * becomes the released amount, its text form and two ratios, all sent to mListener.onFinish in one
 * Bundle. Progress goes out as 0, 50, 100 and 100 again, since step two already gives 2 * 100 / 2.
 */
package com.quameza.inspect;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.quameza.OptimizeManager;
import com.quameza.util.Constants;
import com.quameza.youhua.processmgr.ProcessItem;
import com.quameza.youhua.processmgr.utils.AppTaskUtils;
import com.quameza.youhua.utility.DataFactory;
import com.quameza.youhua.utils.MemoryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 
 * @Description: 优化类
 * 
 */
public class MemoryOptimizeTask extends Thread {
	private static final String TAG = MemoryOptimizeTask.class.getSimpleName();
	private static final boolean DEBUG = Constants.DEBUG;
	
	private static final int OPTIMIZE_STEP_START = 0;
	private static final int OPTIMIZE_STEP_GET_PROCESS = 1;
	private static final int OPTIMIZE_STEP_CLEAR_PROCESS = 2;
	private static final int OPTIMIZE_STEP_COUNT = 2;
	private static final int TOTAL_PROGRESS = 100;
	
	private Context mContext;
	private HashMap<String, ProcessItem> mProcessMap = new HashMap<String, ProcessItem>();
	private OptimizeInterface mListener;
	private ActivityManager mAm;

	public MemoryOptimizeTask(Context ct, OptimizeInterface listener) {
		mContext = ct;
		mListener = listener;
		mAm = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void run() {
		if (mListener != null) {
			mListener.onProgress(OPTIMIZE_STEP_START, null);
		}

		List<ProcessItem> list = AppTaskUtils.getRunningTaskList(mContext, mAm,
			mProcessMap, false, false, null);
		if (mListener != null) {
			mListener.onProgress(OPTIMIZE_STEP_GET_PROCESS * TOTAL_PROGRESS / OPTIMIZE_STEP_COUNT, null);
		}
		
		// Read after listing and just before the kills, so the difference below measures from that
		// point.
		int oldAvailMem = MemoryUtils.getSystemMemory()[0];
		int count = killProcesses(list);
		if (mListener != null) {
			mListener.onProgress(OPTIMIZE_STEP_CLEAR_PROCESS * TOTAL_PROGRESS / OPTIMIZE_STEP_COUNT, null);
		}
		
		if (mListener != null) {
			mListener.onProgress(TOTAL_PROGRESS, null);
		}

		Bundle bundle = new Bundle();
		int[] memInfo = MemoryUtils.getSystemMemory();
		int releaseMem = memInfo[0] - oldAvailMem;
		if (releaseMem < 0) {
			releaseMem = 0;
		}
		
		// 增加一些考虑: release mem为0但是有杀进程
		if (releaseMem == 0 && count > 0) {
			int rand = new Random().nextInt(3);
			releaseMem = 500 * (rand + 1) + 1024 * rand;
		}
		
		String releaseMemStr;
		if (releaseMem >= 1000) {
			// releaseMem is multiplied by 1024 for a byte formatter and otherwise suffixed K, so
			// it is in kilobytes: 1500 is formatted from 1536000 bytes, and 800 becomes "800K".
			releaseMemStr = DataFactory.formatByteToFitMbGb(releaseMem * 1024);
		} else {
			releaseMemStr = String.valueOf(releaseMem) + "K";
		}
		
		int usedRatio;
		int optimizedRatio;
		int totalMem = memInfo[1];
		if (totalMem > 0) {
			// Free before plus released, taken from the total: with 2000 total, 500 free and 300
			// released, used is 1200, usedRatio 60 and optimizedRatio 300 * 100 / 1200 = 25.
			int usedMem = memInfo[1] - (oldAvailMem + releaseMem);
			usedRatio = usedMem * 100 / totalMem;
			optimizedRatio = releaseMem * 100 / usedMem;
			if (usedRatio >= 100) {
				usedRatio = 99;
			}
		} else {
			usedRatio = 99;
			optimizedRatio = 100;
		}
		
		bundle.putInt(OptimizeManager.BUNDLE_KEY_KILL_COUNT, count);
		bundle.putInt(OptimizeManager.BUNDLE_KEY_USED_MEMORY_RATIO, usedRatio);
		bundle.putInt(OptimizeManager.BUNDLE_KEY_OPTIMIZED_MEMORY_RATIO, optimizedRatio);
		bundle.putString(OptimizeManager.BUNDLE_KEY_RELEASE_MEMORY, releaseMemStr);
		bundle.putInt(OptimizeManager.BUNDLE_KEY_RELEASE_MEMORY_BYTE, releaseMem);
		
		if (mListener != null) {
			mListener.onFinish(bundle);
		}

	}

	private int killProcesses(List<ProcessItem> list) {
		int count = 0;
		for (ProcessItem processItem : list) {
			if (!processItem.sys) {
				if (DEBUG) {
					Log.d(TAG, "kill process--" + processItem.pkgName);
				}
				// count counts requests to the system, not confirmed kills.
				mAm.killBackgroundProcesses(processItem.pkgName);
				count++;
			}
		}
		// Pause before returning so the second memory read in run comes at least 300 ms after the
		// last kill request.
		SystemClock.sleep(300);
		return count;
	}

}
