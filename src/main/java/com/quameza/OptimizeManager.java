/*
 * Process-wide singleton that runs memory inspect and optimize tasks and fans their progress and
 * results out to every registered ProgressListener. Each start call registers its listener under a
 * fresh id, calls onStart at once, and launches a new task only when none is alive, so callers
 * arriving mid-run join the running task's listeners. On finish, all listeners get the same result
 * and the list is cleared, so each listener is called once per run. Optimize results are delayed
 * until at least MIN_OPTIMIZE_TIME after start, and the inspect buffer is refreshed first.
 */
package com.quameza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.quameza.inspect.MemoryInspectTask;
import com.quameza.inspect.MemoryOptimizeTask;
import com.quameza.inspect.OptimizeInterface;
import com.quameza.util.Constants;

import java.util.concurrent.atomic.AtomicInteger;

public final class OptimizeManager {
    /**
     * Bundle keys that listeners read from the result; tasks must store values under these same
     * strings.
     */
    public static final String BUNDLE_KEY_CLEANABLE_PROGRESS_COUNT = "progress_count";

    public static final String BUNDLE_KEY_KILL_COUNT = "kill_count";

    public static final String BUNDLE_KEY_USED_MEMORY_RATIO = "used_memory_ratio";

    public static final String BUNDLE_KEY_OPTIMIZED_MEMORY_RATIO = "optimized_memory_ratio";

    public static final String BUNDLE_KEY_RELEASE_MEMORY = "release_mem";
    public static final String BUNDLE_KEY_RELEASE_MEMORY_BYTE = "release_mem_byte";

    /**
     * Overlay duration in ms passed by the short startOptimizePhoneMemory overloads.
     */
    private static final int SHOW_TIME = 5000;

    private Context mContext;

    /**
     * Example: an optimize task finishing after 120 ms sleeps another 380 ms before listeners are
     * told.
     */
    private static final long MIN_OPTIMIZE_TIME = 500;

    /**
     * incrementAndGet makes ids start at 1 and stay distinct across concurrent callers.
     */
    private AtomicInteger mIdCreator = new AtomicInteger();

    /**
     * Listeners keyed by id; each array is locked on itself because the task thread iterates it
     * while callers add or remove entries.
     */
    private SparseArray<ProgressListener> mInspectMemoryListeners = new SparseArray<ProgressListener>();
    private SparseArray<ProgressListener> mOptimizeMemoryListeners = new SparseArray<ProgressListener>();

    private static OptimizeManager sInstance;
    private FinishCallBack mAsDownloadCallback = null;

    private OptimizeManager() {

    }

    /**
     * The first call creates the instance, keeps the application context rather than the passed
     * Activity, and runs init; later calls ignore the argument.
     */
    public static OptimizeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OptimizeManager.class) {
                if (sInstance == null) {
                    sInstance = new OptimizeManager();
                    sInstance.mContext = context.getApplicationContext();
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the first-use time only while it is still 0, so later instances keep the original
     * value.
     */
    private void init() {
        if (Constants.getActiveTime(mContext) == 0) {
            Constants.setActiveTime(mContext, System.currentTimeMillis());
        }
    }

    /**
     * Running tasks and their registered listeners are left as they are; only the static reference
     * is cleared.
     */
    public void release() {
        sInstance = null;
    }

    private MemoryInspectTask mInspectMemoryThread;

    /**
     * A null listener still starts a task if none is running and still consumes an id, but nothing
     * is registered.
     */
    public int startInspectPhoneMemory(ProgressListener listener) {
        int id = mIdCreator.incrementAndGet();
        if (listener != null) {
            synchronized (mInspectMemoryListeners) {
                mInspectMemoryListeners.put(id, listener);
            }
        }
        if (listener != null) {
            listener.onStart();
        }
        // Example: two clicks during one scan register two listeners, start one task, and both
        // listeners receive its single onFinish.
        if (mInspectMemoryThread == null || !mInspectMemoryThread.isAlive()) {
            mInspectMemoryThread = new MemoryInspectTask(mContext, new OptimizeInterface() {

                @Override
                public void onProgress(int progress, Object obj) {
                    synchronized (mInspectMemoryListeners) {
                        int amount = mInspectMemoryListeners.size();
                        for(int idx = 0; idx < amount; idx ++) {
                            mInspectMemoryListeners.valueAt(idx).onProgress(progress, null);
                        }
                    }
                }

                @Override
                public void onFinish(Bundle result) {
                    synchronized (mInspectMemoryListeners) {
                        int amount = mInspectMemoryListeners.size();
                        for (int idx = 0; idx < amount; idx++) {
                            mInspectMemoryListeners.valueAt(idx).onFinish(result);
                        }
                        // Cleared after delivery so a listener from this run is not called again
                        // by the next task.
                        mInspectMemoryListeners.clear();
                    }
                }
            });
            mInspectMemoryThread.start();
        }
        return id;
    }

    /**
     * Removing an id that is absent or already cleared does nothing.
     */
    public void stopInspectPhoneMemory(int id) {
        synchronized (mInspectMemoryListeners) {
            mInspectMemoryListeners.remove(id);
        }
    }

    private Thread mOptimizeMemoryThread;

    /**
     * Convenience overloads: no overlay view, SHOW_TIME duration, and fixed flag and scale values.
     */
    public int startOptimizePhoneMemory(ProgressListener listener) {
    	return startOptimizePhoneMemory(listener, null, null, SHOW_TIME, true, true, 0);
    }

    public int startOptimizePhoneMemory(ProgressListener listener, boolean show1) {
    	return startOptimizePhoneMemory(listener, null, null, SHOW_TIME, show1, show1, 0);
    }

    public int startOptimizePhoneMemory(ProgressListener listener, final View alertView, WindowManager.LayoutParams params, long time,boolean flag, boolean flag2, int memscale) {
        int id = mIdCreator.incrementAndGet();
        if (listener != null) {
            synchronized (mOptimizeMemoryListeners) {
                mOptimizeMemoryListeners.put(id, listener);
            }
        }
        if (alertView != null) {
            // The overlay is shown for time ms, then removed on the main thread.
            final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(alertView, params);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    wm.removeView(alertView);
                }
            }, time);
        }
        if (listener != null) {
            // Called before the start time is taken, so the listener measures at least the
            // 500 ms minimum.
            listener.onStart();
        }
        // startTime is taken only when a new task starts, so the minimum delay is measured from
        // that task's start, not from later joining calls.
        if (mOptimizeMemoryThread == null || !mOptimizeMemoryThread.isAlive()) {
            final long startTime = System.currentTimeMillis();
            mOptimizeMemoryThread = new MemoryOptimizeTask(mContext, new OptimizeInterface() {

                @Override
                public void onProgress(int progress, Object obj) {
                    synchronized (mOptimizeMemoryListeners) {
                        int amount = mOptimizeMemoryListeners.size();
                        for (int idx = 0; idx < amount; idx++) {
                            mOptimizeMemoryListeners.valueAt(idx).onProgress(progress, null);
                        }
                    }
                }

                @Override
                public void onFinish(Bundle result) {
                    // Refreshes the inspect buffer before the delay so results read after this see
                    // the optimized state.
                    MemoryInspectTask.refreshTaskBuffer(mContext);
                    final long spentTime = System.currentTimeMillis() - startTime;
                    // The sleep blocks whichever thread calls onFinish; if interrupted it prints
                    // the trace and delivers early.
                    if (spentTime < MIN_OPTIMIZE_TIME) {
                        try {
                            Thread.sleep(MIN_OPTIMIZE_TIME - spentTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (mOptimizeMemoryListeners) {
                        int amount = mOptimizeMemoryListeners.size();
                        for(int idx = 0; idx < amount; idx ++) {
                            mOptimizeMemoryListeners.valueAt(idx).onFinish(result);
                        }
                        mOptimizeMemoryListeners.clear();
                    }
                }
            });

            mOptimizeMemoryThread.start();
        }
        return id;
    }

    /**
     * Same removal rule as stopInspectPhoneMemory, applied to optimize listeners.
     */
    public void stopOptimizePhoneMemory(int id) {
        synchronized (mOptimizeMemoryListeners) {
            mOptimizeMemoryListeners.remove(id);
        }
    }
    
    /**
     * Replaces any callback set earlier; null is accepted.
     */
    public void setAsDownloadCallback(FinishCallBack callback) {
    	mAsDownloadCallback = callback;
    }
}
