package com.example.nx567;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://webapp.example/";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;

    private void launch(boolean internet) {
        Device.boot(internet);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        shadowOf(main).clearNextStartedActivities();
    }

    private void assertConnectionError() {
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Network connection error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineTheWebViewShowsTheWebApp() {
        launch(true);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void offlineTheWebViewIsHiddenAndBlank() {
        launch(false);
        assertConnectionError();
    }
}
