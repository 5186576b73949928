/*
 * Exercises MainActivity's WebView screen under Robolectric, mostly by calling the installed
 * WebViewClient's callbacks and the JavaScript bridge directly instead of loading real pages.
 * Every test starts with launch, which boots the device, fully sets up the activity and keeps the
 * controller, activity, WebView and refresh layout in fields. Results are read from Robolectric
 * shadows: last loaded URL, reload and go-back counts, started intents, toasts and dialogs. The
 * network is switched mid-test through Device.setInternet, and one test installs a ViewRootImpl
 * shadow to count click sounds.
 */
package com.example.nx567;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewRootImpl;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL the WebView is expected to open first; later URLs are built from it, so HOME +
     * "games" relies on its trailing slash.
     */
    private static final String HOME = "https://webapp.example/";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;
    private SwipeRefreshLayout swipe;

    /**
     * setup runs create, start, resume and visible. Clearing started activities afterwards means
     * each test reads only the intents its own actions cause.
     */
    private void launch(boolean internet) {
        Device.boot(internet);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        swipe = main.findViewById(R.id.swipeContainer);
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * The client the activity installed; calling its callbacks here simulates page events without
     * any real loading.
     */
    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * The expected offline state: a hidden WebView, about:blank as the last load and the
     * connection-error toast.
     */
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

    @Test
    public void missingNotificationsAreAskedForThenTheDialogOpensAppSettingsUntilGranted() {
        launch(true);
        // Without the permission, launch is expected to request POST_NOTIFICATIONS and show no
        // dialog yet.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // The denial arrives between pause and resume, as when the system prompt covers the
        // activity; the explanatory dialog is expected on that resume.
        controller.pause();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stay Notified! 🔔", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // AlertDialog delivers button clicks through a handler message, so the looper is idled
        // before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Resetting drops the recorded dialog, so the null check below sees only what the next
        // resume shows once the permission is granted.
        ShadowDialog.reset();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshIsAllowedOnlyOnHomeOrAdminAtTheTopAndNotWhileLoading() {
        launch(true);
        // A page start alone disables the pull even on home; the history update that follows
        // re-enables it.
        client().onPageStarted(webView, HOME, null);
        assertFalse(swipe.isEnabled());
        client().doUpdateVisitedHistory(webView, HOME, false);
        assertTrue(swipe.isEnabled());
        // Leaving the top disables the pull and scrolling back to 0 restores it, so the state
        // follows the WebView's scroll position.
        webView.scrollTo(0, 300);
        assertFalse(swipe.isEnabled());
        webView.scrollTo(0, 0);
        assertTrue(swipe.isEnabled());
        // Expected: the host without a slash, the upper-case home path and an admin subpage keep
        // the pull, while games disables it; the URL is the failure message.
        for (String url : new String[]{"https://webapp.example", "https://webapp.example/HOME", "https://webapp.example/admin/users", "https://webapp.example/games"}) {
            webView.loadUrl(url);
            client().doUpdateVisitedHistory(webView, url, false);
            assertEquals(url, !url.endsWith("games"), swipe.isEnabled());
        }
    }

    /** The spinner reports a pull when a drawn frame ends its animation; Robolectric draws no frames, so that end is played here. */
    private void pullDown() throws ReflectiveOperationException {
        long now = SystemClock.uptimeMillis();
        // Down at y 10, then move and up at y 400, a 390-pixel drag, all stamped with the same
        // time.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // onAnimationEnd is not public on View, so it is invoked through reflection.
        animationEnd.invoke(swipe.getChildAt(1));
    }

    @Test
    public void pullingDownReloadsOnlineAndShowsTheErrorOffline() throws ReflectiveOperationException {
        launch(true);
        client().doUpdateVisitedHistory(webView, HOME, false);
        pullDown();
        // Online, a pull on home reloads the page once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        Device.setInternet(false);
        // Clearing the spinner left by the first pull lets the check below see whether the offline
        // pull stops it.
        swipe.setRefreshing(false);
        pullDown();
        // Offline, the pull is expected to stop the spinner without reloading and to show the
        // connection error.
        assertFalse(swipe.isRefreshing());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertConnectionError();

        // After the blank page finishes and the network returns, a pull is expected to load HOME
        // afresh and show the WebView rather than reload, so the reload count stays 1.
        client().onPageFinished(webView, "about:blank");
        Device.setInternet(true);
        pullDown();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void whatsAppAndOtherSchemesGoToTheirAppsWebLinksStayInTheWebView() {
        launch(true);
        // false keeps a web link in the WebView; true means the app handled the URL itself with a
        // VIEW intent carrying it unchanged.
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://webapp.example/games"));
        for (String url : new String[]{"whatsapp://send?text=hi", "https://api.whatsapp.com/send?phone=1", "tel:123"}) {
            assertTrue(client().shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // With checkActivities on, startActivity fails when nothing resolves the intent. The
        // messaging link then gives the not-installed toast, and the payment link is still
        // reported as handled.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(webView, "whatsapp://send?text=hi"));
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(client().shouldOverrideUrlLoading(webView, "upi://pay?pa=shop@bank"));
    }

    /**
     * Calls the bridge's share as page script would, then unwraps the chooser to check its title
     * and the SEND text, a fixed lead line plus a blank line before the expected body.
     */
    private void assertShared(String shared, String text) {
        ((MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface")).share(shared);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Download this application 100% trusted app 👇👇👇\n\n" + text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void finishedPageRoutesNavigatorShareToTheShareSheet() {
        launch(true);
        // Hiding the WebView first shows that a finished page makes it visible again.
        webView.setVisibility(View.GONE);
        client().onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The last load is the injected script, which joins the share data's text and url with a
        // newline and passes them to the bridge.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("AndroidInterface.share([data.text, data.url].filter(Boolean).join('\\n'))"));
        // A lone URL passes through unchanged, plain text gets a fallback link on the next line,
        // and blank text yields the fallback link alone.
        assertShared("https://webapp.example/invite/7", "https://webapp.example/invite/7");
        assertShared("Join me", "Join me\nhttps://www.share-site.example/");
        assertShared(" ", "https://www.share-site.example/");
    }

    /**
     * Down and up make a full key press; idling runs any work the press posted before the
     * assertions.
     */
    private void pressBack() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backGoesBackInTheWebViewThenTheExitDialogClosesOrExits() {
        launch(true);
        // Two history entries make going back possible, so the first press is expected to step
        // back instead of opening the exit dialog.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(HOME + "games");
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With no earlier entry left, the next press opens the exit dialog; No is expected to
        // dismiss it and keep the activity.
        pressBack();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        pressBack();
        // Yes finishes the activity. The go-back count staying at 1 shows the dialog presses never
        // touched the history.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    /**
     * A proxy that answers every method call with mainFrame, so isForMainFrame reports the given
     * flag.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void mainFrameLoadErrorStopsTheSpinnerAndShowsTheConnectionError() {
        launch(true);
        swipe.setRefreshing(true);
        // A subresource error (not main frame) is expected to leave the spinner and the WebView as
        // they were; null is passed as the error.
        client().onReceivedError(webView, request(false), null);
        assertTrue(swipe.isRefreshing());
        assertEquals(View.VISIBLE, webView.getVisibility());

        client().onReceivedError(webView, request(true), null);
        assertFalse(swipe.isRefreshing());
        assertConnectionError();
        // The blank page finishing afterwards must not reveal the WebView again, unlike a real
        // page finishing.
        client().onPageFinished(webView, "about:blank");
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void upiPaymentResultReachesThePage() {
        launch(true);
        // Each row pairs a response extra with the word expected in upiResult; the null row is
        // returned as RESULT_CANCELED with no data and should map to cancel.
        String[][] responses = {{"txnId=1&Status=SUCCESS", "success"}, {"txnId=2&Status=FAILURE", "fail"}, {null, "cancel"}};
        for (String[] response : responses) {
            assertTrue(client().shouldOverrideUrlLoading(webView, "upi://pay?pa=shop@bank&am=10"));
            // The payment link is started for a result, and receiveResult hands the reply back to
            // the activity.
            Intent upi = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("upi://pay?pa=shop@bank&am=10", upi.getDataString());
            Intent data = response[0] == null ? null : new Intent().putExtra("response", response[0]);
            shadowOf(main).receiveResult(upi, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            assertEquals("javascript:upiResult('" + response[1] + "')", shadowOf(webView).getLastLoadedUrl());
        }
    }

    /** The device's sound: ViewRootImpl is where a view's sound effect leaves the app. */
    @Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
    public static class SoundRecordingViewRootImpl extends ShadowViewRootImpl {
        /**
         * Static because Robolectric creates the shadow instance itself; the test resets it before
         * counting.
         */
        static int clicks;

        @Implementation
        @Override
        public void playSoundEffect(int effect) {
            // Counts click effects only and plays nothing.
            if (effect == SoundEffectConstants.CLICK) clicks++;
        }
    }

    /** The app times a touch by the wall clock, so the finger is held in real time. */
    private void touch(long holdMillis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // A real sleep, so the app's wall-clock timing sees the hold; the UP event's time reflects
        // it too.
        Thread.sleep(holdMillis);
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    @Config(shadows = SoundRecordingViewRootImpl.class)
    public void shortTapClicksAndLongPressIsSwallowed() throws InterruptedException {
        launch(true);
        SoundRecordingViewRootImpl.clicks = 0;
        // A 50 ms tap is expected to play one click and a 500 ms hold none; the long-click
        // listener returning true consumes the long press.
        touch(50);
        assertEquals(1, SoundRecordingViewRootImpl.clicks);
        touch(500);
        assertEquals(1, SoundRecordingViewRootImpl.clicks);
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
    }
}
