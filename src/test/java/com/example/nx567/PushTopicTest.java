/*
 * Checks that launching the main screen queues a Firebase topic subscription. After an online
 * boot, it polls for up to about 10 s, sleeping in real time and idling the main looper, until the
 * topic operation queue in Firebase's preferences holds the entry for results.
 */
package com.example.nx567;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Firebase's topic store outlives a test: this class runs in a JVM of its own (surefire's reuseForks=false). */
@RunWith(RobolectricTestRunner.class)
public class PushTopicTest {
    @Test
    public void mainScreenSubscribesToResultsTopicThroughFirebase() throws InterruptedException {
        Device.boot(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String queue = "";
        for (int i = 0; i < 100 && !queue.contains("S!results"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // An empty default keeps the contains check valid before any operation has been
            // queued.
            queue = main.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        }
        assertTrue(queue, queue.contains("S!results"));
    }
}
