/*
 * Hosts one WebView that loads a fixed site and bridges it to native features. onCreate sets up
 * the view, subscribes to a messaging topic, asks for notification permission and loads the site.
 * CustomWebViewClient then routes each navigation: http(s) stays in the view, while WhatsApp and
 * other schemes go to external apps. UPI results return through upiLauncher to handleUPIResponse,
 * which calls the page's upiResult. Pull-to-refresh stays off except at the top of home or admin
 * pages; validateRefreshState recomputes this on scroll, history change and page finish. Offline
 * and main-frame load failures go to handleConnectionError, which blanks the view.
 */
package com.example.nx567;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    private WebView webview;
    SwipeRefreshLayout mySwipeRefreshLayout;
    private final String websiteURL = "https://webapp.example/";

    // Fallback link used when the page shares text without a URL
    private final String defaultShareURL = "https://www.share-site.example/";

    private final String appName = "Nx567";

    /**
     * Set true while the system permission prompt is open, so onResume does not put the force
     * dialog over it; the launcher callback clears it.
     */
    private boolean permissionPending = false;
    /**
     * Kept so showFriendlyForceDialog can skip building a second dialog while one is still
     * showing, since onResume runs often.
     */
    private AlertDialog forceDialog;

    /**
     * A denial shows the force dialog at once; a grant only clears the pending flag.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                permissionPending = false;
                if (!isGranted) {
                    showFriendlyForceDialog();
                }
            });

    /**
     * A result with no data passes null, which handleUPIResponse reports as "cancel".
     */
    private final ActivityResultLauncher<Intent> upiLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                handleUPIResponse(data != null ? data.getStringExtra("response") : null);
            });

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        webview = findViewById(R.id.webView);
        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);
        // Refresh starts off; only validateRefreshState turns it on.
        mySwipeRefreshLayout.setEnabled(false);

        askNotificationPermission();

        // Subscribes this install to the "results" topic so messages sent to that topic reach the
        // device.
        FirebaseMessaging.getInstance().subscribeToTopic("results")
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {}
                });

        webview.setSoundEffectsEnabled(true);
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webview.setOnLongClickListener(v -> true);

        // Exposes WebAppInterface to page JavaScript as "AndroidInterface"
        webview.addJavascriptInterface(new WebAppInterface(), "AndroidInterface");

        webview.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> validateRefreshState(scrollY));

        // Plays a click sound for taps: ACTION_DOWN records the raw position and time, and
        // ACTION_UP measures them. A finger that moves 30 px across and 40 px down gives hypot 50
        // < 70; if released after 200 ms, a click plays. A 100 px drag or a 500 ms hold plays
        // nothing.
        webview.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;
            private long startTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        startY = event.getRawY();
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long timeSpent = System.currentTimeMillis() - startTime;
                        float distance = (float) Math.hypot(event.getRawX() - startX, event.getRawY() - startY);
                        float touchSlop = 70.0f;
                        if (distance < touchSlop && timeSpent < 400) {
                            v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        }
                        break;
                }
                // Returning false leaves the event to the WebView, so scrolling and clicks still
                // work.
                return false;
            }
        });

        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webview.setWebViewClient(new CustomWebViewClient());
        webview.setBackgroundColor(Color.TRANSPARENT);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        loadWebsite();

        // When offline, the spinner is stopped and the error path runs. When online, a blank page
        // (left by handleConnectionError) needs loadWebsite, because reload would only reload
        // about:blank.
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            if (isInternetAvailable(this)) {
                if ("about:blank".equals(webview.getUrl())) loadWebsite();
                else webview.reload();
            } else {
                mySwipeRefreshLayout.setRefreshing(false);
                handleConnectionError();
            }
        });

        // Back walks the WebView history first and asks to exit only when no page is left to go
        // back to.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    showExitDialog();
                }
            }
        });
    }

    // --- JavaScript Interface Class (window.AndroidInterface.share ke liye) ---
    public class WebAppInterface {
        /**
         * Bridge methods are called on a background thread, not the UI thread, so the share is
         * posted to the UI thread before it starts an activity.
         */
        @JavascriptInterface
        public void share(String url) {
            // Yahan JS se jo bhi URL pass hoga wo MainActivity ka share function execute karega
            runOnUiThread(() -> shareApp(url));
        }
    }

    private void refreshStateFromScroll() {
        validateRefreshState(webview.getScrollY());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On Android 13+, coming back from settings without the permission shows the dialog again.
        // It is skipped while the system prompt is pending, because onResume also runs when that
        // prompt closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !permissionPending) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                showFriendlyForceDialog();
            }
        }
    }

    private void showFriendlyForceDialog() {
        if (forceDialog != null && forceDialog.isShowing()) return;
        // The dialog cannot be cancelled, and its only button opens this app's notification
        // settings. If the permission is still missing on return, onResume shows it again.
        forceDialog = new AlertDialog.Builder(this)
                .setTitle("Stay Notified! 🔔")
                .setMessage("Please enable notifications to get the latest results and offers instantly.")
                .setCancelable(false)
                .setPositiveButton("ENABLE NOW", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                }).show();
    }

    /**
     * Refresh is enabled only if the path is "/", empty or "/home" (any case), or the whole URL
     * contains "admin", and scrollY <= 0. For example, /home at scrollY 0 enables it, the same
     * page at 120 disables it, and /profile always disables it.
     */
    private void validateRefreshState(int scrollY) {
        String currentUrl = webview.getUrl();
        if (currentUrl == null) {
            mySwipeRefreshLayout.setEnabled(false);
            return;
        }
        Uri uri = Uri.parse(currentUrl);
        String path = uri.getPath();
        // about:blank is an opaque URI with a null path, so it counts as home; this lets the user
        // pull to retry after a connection error.
        if (path == null) path = "/";

        boolean isHome = path.equals("/") || path.isEmpty() || path.equalsIgnoreCase("/home");
        boolean isAdmin = currentUrl.toLowerCase().contains("admin");
        mySwipeRefreshLayout.setEnabled((isHome || isAdmin) && scrollY <= 0);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Kept off while a page loads; doUpdateVisitedHistory or onPageFinished turns it back
            // on.
            mySwipeRefreshLayout.setEnabled(false);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Also catches URL changes that do not go through onPageStarted.
            validateRefreshState(view.getScrollY());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WhatsApp links always return true, so the WebView never tries to load them itself;
            // when no app handles them, a toast is shown.
            if (url.startsWith("whatsapp://") || url.contains("api.whatsapp.com")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // Returning false lets the WebView load http and https links itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                mySwipeRefreshLayout.setEnabled(false);
                return false;
            }

            // Any other scheme goes to the system. upi: links go through upiLauncher so the
            // payment result comes back. Failures are swallowed and still return true, so the
            // WebView never tries the link itself.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (url.startsWith("upi:")) upiLauncher.launch(intent);
                else startActivity(intent);
                return true;
            } catch (Exception e) {
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Stops the spinner once a refresh has finished loading.
            mySwipeRefreshLayout.setRefreshing(false);
            validateRefreshState(view.getScrollY());

            // The blank error page is skipped so it stays hidden.
            if (!"about:blank".equals(url)) {
                webview.setVisibility(View.VISIBLE);

                // Route navigator.share through the native share sheet
                String jsCode = "javascript:(function() { " +
                        "window.navigator.share = function(data) { " +
                        "  AndroidInterface.share([data.text, data.url].filter(Boolean).join('\\n')); " +
                        "  return Promise.resolve(); " +
                        "}; " +
                        "})()";
                view.loadUrl(jsCode);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures blank the view; a failed image or script leaves the page as
            // it is.
            if (request.isForMainFrame()) {
                mySwipeRefreshLayout.setRefreshing(false);
                handleConnectionError();
            }
        }
    }

    /**
     * Maps the raw response by case-insensitive substring, checking "success" first.
     * "Status=SUCCESS" gives success, "FAILURE" gives fail, and null or anything else gives
     * cancel. The page must define a global upiResult function to receive it.
     */
    private void handleUPIResponse(String response) {
        String status = "cancel";
        if (response != null) {
            String lower = response.toLowerCase();
            if (lower.contains("success")) status = "success";
            else if (lower.contains("fail")) status = "fail";
        }
        webview.loadUrl("javascript:upiResult('" + status + "')");
    }

    private void shareApp(String jsUrl) {
        String baseMessage = "Download this application 100% trusted app 👇👇👇\n\n";
        String finalMessage;

        // JS se jo URL aaya uska istemaal karo, varna default uthao
        if (jsUrl == null || jsUrl.trim().isEmpty()) {
            finalMessage = baseMessage + defaultShareURL;
        } else {
            // Check karein agar JS se sirf text aaya ho bina URL ke
            if (jsUrl.contains("http")) {
                finalMessage = baseMessage + jsUrl;
            } else {
                finalMessage = baseMessage + jsUrl + "\n" + defaultShareURL;
            }
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, finalMessage);
        sendIntent.setType("text/plain");

        // EXTRA_TITLE is read by the chooser only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sendIntent.putExtra(Intent.EXTRA_TITLE, "Share " + appName);
        }

        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    private void showExitDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        if (dialog.getWindow() != null) {
            // A transparent window lets the custom layout's own background shape show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialogView.findViewById(R.id.btn_no).setOnClickListener(v -> {
            v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
            dialog.dismiss();
            this.finish();
        });

        dialog.show();
    }

    /**
     * When offline at the start, the error state is shown without any load.
     */
    private void loadWebsite() {
        if (isInternetAvailable(this)) {
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(websiteURL);
        } else {
            handleConnectionError();
        }
    }

    private void handleConnectionError() {
        webview.setVisibility(View.GONE);
        // Loading about:blank replaces the failed page, and the refresh listener and
        // validateRefreshState both treat this blank page specially.
        webview.loadUrl("about:blank");
        Toast.makeText(this, "Network connection error", Toast.LENGTH_SHORT).show();
    }

    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionPending = true;
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports the INTERNET capability; no
     * service, no active network or no capabilities all give false.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network n = cm.getActiveNetwork();
            if (n != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return false;
    }
}
