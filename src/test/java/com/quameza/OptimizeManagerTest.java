/*
 * Exercises OptimizeManager directly with listener objects instead of the activity. Recorder
 * counts onStart calls, keeps each result Bundle and releases a latch on the first onFinish, so
 * tests can block on a background run. The tests cover callers that join a run already in
 * progress, a stop issued right after start, inspect listeners being dropped after their result,
 * and the stored timestamps in Constants.
 */
package com.quameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.quameza.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptimizeManagerTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = AppFixtures.withRunningApps();
    }

    /** Records the results it is given. */
    static class Recorder implements ProgressListener {
        /**
         * The count of one releases on the first onFinish; any later results are only added to the
         * list.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        final List<Bundle> results = new ArrayList<Bundle>();
        int starts;

        @Override
        public void onStart() {
            starts++;
        }

        @Override
        public void onProgress(int progress, String message) {
        }

        @Override
        public void onFinish(Bundle result) {
            results.add(result);
            finished.countDown();
        }
    }

    @Test
    public void callersJoinTheRunningOptimizeAndStoppedOnesGetNothing() throws Exception {
        OptimizeManager manager = OptimizeManager.getInstance(ctx);
        // The callback throws if the manager ever calls it during these runs.
        manager.setAsDownloadCallback(url -> {
            throw new AssertionError("download callback fired");
        });
        Recorder first = new Recorder();
        Recorder joined = new Recorder();
        Recorder stopped = new Recorder();
        int firstId = manager.startOptimizePhoneMemory(first);
        // A second start while the first is still running joins that run: it gets a new, larger id
        // but receives the same result.
        int joinedId = manager.startOptimizePhoneMemory(joined, false);
        // Stopping right after starting still lets onStart fire once, but onFinish never arrives
        // for that id.
        manager.stopOptimizePhoneMemory(manager.startOptimizePhoneMemory(stopped));
        assertTrue(first.finished.await(10, TimeUnit.SECONDS));
        assertTrue(joined.finished.await(10, TimeUnit.SECONDS));
        assertTrue(joinedId > firstId);
        // assertSame checks that both listeners got the very same Bundle object, not equal copies.
        assertSame(first.results.get(0), joined.results.get(0));
        assertEquals(1, first.results.get(0).getInt(OptimizeManager.BUNDLE_KEY_KILL_COUNT));
        assertEquals(1, stopped.starts);
        assertTrue(stopped.results.isEmpty());
    }

    @Test
    public void inspectListenersHearOneResultAndReleaseMakesANewManager() throws Exception {
        OptimizeManager manager = OptimizeManager.getInstance(ctx);
        Recorder scan = new Recorder();
        manager.startInspectPhoneMemory(scan);
        assertTrue(scan.finished.await(10, TimeUnit.SECONDS));
        // A second inspect with no listener must not reach the first Recorder. The 200 ms wait
        // gives it time to do so, and the result count must still be one.
        manager.startInspectPhoneMemory(null);
        Thread.sleep(200);
        assertEquals(1, scan.results.size());
        manager.release();
        assertNotSame(manager, OptimizeManager.getInstance(ctx));
    }

    @Test
    public void storedTimesAreZeroUntilSetAndActiveTimeIsSetOnce() throws Exception {
        // Neither time has been written yet in a fresh test, so both read as 0.
        assertEquals(0, Constants.getActiveTime(ctx));
        assertEquals(0, Constants.getConfigFetchingTime(ctx));
        Constants.setConfigFetchingTime(ctx, 1234);
        assertEquals(1234, Constants.getConfigFetchingTime(ctx));
        // Creating the first manager stores the active time; release only clears the singleton.
        OptimizeManager.getInstance(ctx).release();
        long active = Constants.getActiveTime(ctx);
        assertTrue(active > 0);
        // The pause makes any rewrite of the active time produce a different value, so the
        // equality check below would catch it.
        Thread.sleep(5);
        OptimizeManager.getInstance(ctx);
        assertEquals(active, Constants.getActiveTime(ctx));
    }
}
