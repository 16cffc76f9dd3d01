/*
 * Runs on its own thread to measure how full memory is and how many user processes could be
 * cleaned. run computes the used percentage, resets the counters and passes itself to
 * AppTaskUtils.getRunningTaskList as the listener. onGetTotalTaskCount supplies the total, and
 * onProgress turns each call into a percentage for mListener and collects non-system, checked
 * processes. The ratio and the collected count reach mListener.onFinish in one Bundle, while
 * refreshTaskBuffer separately caches recent package names in sCurTaskList.
 */
package com.quameza.inspect;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quameza.OptimizeManager;
import com.quameza.util.Constants;
import com.quameza.youhua.processmgr.ProcessItem;
import com.quameza.youhua.processmgr.utils.AppTaskUtils;
import com.quameza.youhua.utils.MemoryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 内存检测类
 * 
 */
public class MemoryInspectTask extends Thread implements AppTaskUtils.GetRunningTaskListListener {
	private static final String TAG = MemoryInspectTask.class.getSimpleName();
	private static final boolean DEBUG = Constants.DEBUG;
	/** 比较前N个正在运行的pkg */
	private static final int COMPARE_TASK_COUNT = 3;
	/** 查询最近N个RecentTaskInfo */
	private static final int QUERY_RECENT_TASK_COUNT = COMPARE_TASK_COUNT*4;
	
	private Context mContext;
	private HashMap<String, ProcessItem> mProcessMap = new HashMap<String, ProcessItem>();
	private OptimizeInterface mListener;

	/**
	 * Total item count reported by AppTaskUtils; while it is zero, onProgress reports no progress.
	 */
	private int mSize;
	private int mCount;
	
	private List<ProcessItem> mUserProcessList = new ArrayList<ProcessItem>();
	/** 上次检测的正在运行的pkg名称缓存 */
	private static List<String> sCurTaskList;
	/** 上次检测时的内存占用百分比 */
	private int mUsedRatio;

	public MemoryInspectTask(Context ct, OptimizeInterface listener) {
		mContext = ct;
		mListener = listener;
	}

	@Override
	public void onGetTotalTaskCount(int count) {
		mSize = count;
	}

	@Override
	public void onProgress(ProcessItem... values) {
		if (mSize > 0) {
			mCount++;
			// Percentage before the +1 below: with mSize 4, calls 1 to 4 give 25, 50, 75 and, once
			// mCount reaches mSize, 99, so the listener sees 26, 51, 76, 100 and never more than
			// 100.
			int i = mCount >= mSize ? 99 : (mCount * 100 / mSize);
			if (mListener != null) {
				mListener.onProgress(i + 1, null);
			}
		}

		if ((null == values) || (values.length == 0)) {
			return;
		}
		for (ProcessItem process : values) {
			// ProcessItem does not override equals, so contains only skips the same object passed
			// twice.
			if (!process.sys && process.checked && !mUserProcessList.contains(process)) {
				mUserProcessList.add(process);
			}
		}
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();
		int[] memInfo = MemoryUtils.getSystemMemory();
		int totalMem = memInfo[1];
		// memInfo[0] is subtracted from the total, so it is the free part; with 2000 total and 500
		// free, used is 1500 and the ratio 75.
		int usedMem = memInfo[1] - memInfo[0];
		mUsedRatio = usedMem * 100 / totalMem;
		bundle.putInt(OptimizeManager.BUNDLE_KEY_USED_MEMORY_RATIO, mUsedRatio);

		if (DEBUG) {
			Log.d(TAG, "start execute inspect memory!");
		}
		
		mSize = 0;
		mCount = 0;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		AppTaskUtils.getRunningTaskList(mContext, am, mProcessMap, true, false, this);
		// The cleanable count is the number of user processes gathered by the time
		// getRunningTaskList returns.
		bundle.putInt(OptimizeManager.BUNDLE_KEY_CLEANABLE_PROGRESS_COUNT, mUserProcessList.size());
		if (mListener != null) {
			mListener.onFinish(bundle);
		}
	}
	
	/**
	 * 获取前N个正在运行的任务程序列表(非本应用)
	 */
	private static List<String> getRecentTasks(Context context) {
		List<ActivityManager.RecentTaskInfo> taskList = 
				((ActivityManager)context.getSystemService(
				Context.ACTIVITY_SERVICE)).getRecentTasks(QUERY_RECENT_TASK_COUNT, 0);
		
		ArrayList<String> curTaskList = new ArrayList<String>();
		String packageName;
		for (ActivityManager.RecentTaskInfo task : taskList) {
			packageName = task.baseIntent.getComponent().getPackageName();
			if (DEBUG) {
				Log.d(TAG, "task app:" + packageName);
			}
			if (packageName != null && !context.getPackageName().equals(packageName)) {
				// Only drops a package equal to the one just added, so A, A, B, A becomes A, B, A.
				if (curTaskList.size() == 0 || 
						!curTaskList.get(curTaskList.size() - 1).equals(packageName)) {
					curTaskList.add(packageName);
				}
				if (curTaskList.size() == COMPARE_TASK_COUNT) {
					break;
				}
			}
		}
		
		return curTaskList;
	}
	
	/**
	  * 刷新前N个正在运行的任务程序缓存
	  */
	public static void refreshTaskBuffer(Context context) {
		sCurTaskList = getRecentTasks(context);
	}
}
