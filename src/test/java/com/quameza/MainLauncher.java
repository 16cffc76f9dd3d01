package com.quameza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and does what a user does: presses
 * 开始扫描内存, then 优化内存, and prints what the screen shows after each. Run it with
 * mvn -q test -Dtest=MainLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(activity.mLayout, "开始扫描内存");
        System.out.println(waitForResult(activity));
        press(activity.mLayout, "优化内存");
        System.out.println(waitForResult(activity));
    }

    static void press(ViewGroup layout, String text) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Runs the main looper, its clock kept in step with real time, until the result text ends with
     * the elapsed time, 10 s at most.
     */
    static String waitForResult(MainActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            String text = activity.mTextView.getText().toString();
            if (text.contains("总共耗时")) {
                return text;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result: " + activity.mTextView.getText());
    }
}
