/*
 * Runs the app's start as a device would and prints each stage instead of asserting. It boots
 * online, sets up the splash, waits out its hand-over, then launches MainActivity with the exact
 * intent the splash started. Finally it reports the WebView's last loaded URL, any permission
 * request and the title of any dialog on screen.
 */
package com.example.nx567;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The start (not a test): the device launches the app from SplashActivity; prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Device.boot(true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        System.out.println("Splash screen shows: " + ((TextView) splash.findViewById(R.id.text_3d)).getText());
        Device.waitForSplash(splash);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + "; it started " + next.getComponent().getClassName());

        // Building from the splash's own intent keeps whatever it carries, so the main screen
        // starts as it would after the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        System.out.println("Main screen WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both reports are conditional: with the permission already granted or no dialog showing,
        // nothing is printed for them.
        if (request != null) System.out.println("Permission requested: " + Arrays.toString(request.requestedPermissions));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on screen: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        }
    }
}
