/*
 * Runs the inspect and optimize tasks synchronously with an OptimizeInterface that records every
 * progress value and the final Bundle. The fixture supplies the running apps whose count and
 * released memory the optimize task reports.
 */
package com.quameza.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.quameza.AppFixtures;
import com.quameza.youhua.utility.DataFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryTasksTest {
    private Context ctx;
    private final List<Integer> progress = new ArrayList<Integer>();
    private Bundle result;
    private final OptimizeInterface recorder = new OptimizeInterface() {
        @Override
        public void onProgress(int value, Object object) {
            progress.add(value);
        }

        @Override
        public void onFinish(Bundle bundle) {
            result = bundle;
        }
    };

    @Before
    public void setUp() throws Exception {
        ctx = AppFixtures.withRunningApps();
    }

    @Test
    public void inspectProgressRunsFromOneToAHundred() {
        MemoryInspectTask task = new MemoryInspectTask(ctx, recorder);
        // Progress reported before the total is known records nothing.
        task.onProgress();
        // With a total of 3 the steps give 1/3, 2/3 and 3/3 rounded up: 34, 67 and 100. The fourth
        // step stays capped at 100.
        task.onGetTotalTaskCount(3);
        for (int i = 0; i < 4; i++) {
            task.onProgress();
        }
        assertEquals(List.of(34, 67, 100, 100), progress);
    }

    @Test
    public void optimizeReportsReleasedMemoryWhenItKills() {
        new MemoryOptimizeTask(ctx, recorder).run();
        assertEquals(List.of(0, 50, 100, 100), progress);
        assertEquals(1, result.getInt("kill_count"));
        int released = result.getInt("release_mem_byte");
        assertTrue(released > 0);
        // release_mem_byte is in kilobytes. Below 1000 the text is the number plus K; otherwise
        // the value is multiplied by 1024 to bytes and passed through formatByteToFitMbGb.
        String expected = released >= 1000 ? DataFactory.formatByteToFitMbGb(released * 1024) : released + "K";
        assertEquals(expected, result.getString("release_mem"));
        assertTrue(result.getInt("used_memory_ratio") < 100);
        assertTrue(result.getInt("optimized_memory_ratio") >= 0);
    }
}
