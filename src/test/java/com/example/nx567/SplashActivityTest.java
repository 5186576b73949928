/*
 * Checks the splash text animation end to end. The text starts 2000 px above its place and gets a
 * linear-gradient shader once visible. After the hand-over it rests in place, scaled 1.8 times and
 * fully transparent, with MainActivity started and the splash finishing.
 */
package com.example.nx567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.LinearGradient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void gradientTextDropsInZoomsOutThenMainStartsAndSplashFinishes() throws InterruptedException {
        // Only create runs at first, so the starting offset is read before the remaining lifecycle
        // steps run.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        TextView text = controller.get().findViewById(R.id.text_3d);
        assertEquals(-2000f, text.getTranslationY(), 0f);
        SplashActivity splash = controller.start().resume().visible().get();
        // The gradient is checked only after the activity is visible.
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);

        Device.waitForSplash(splash);

        assertEquals(0f, text.getTranslationY(), 0f);
        assertEquals(1.8f, text.getScaleX(), 0f);
        assertEquals(0f, text.getAlpha(), 0f);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
