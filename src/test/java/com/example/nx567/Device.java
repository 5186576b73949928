/*
 * Prepares the emulated device for every run. boot resets Firebase and starts its init provider by
 * hand, then sets the network. setInternet can change the network again at any time. waitForSplash
 * advances the main looper alongside real sleeps.
 */
package com.example.nx567;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/** The device's part for the start and the tests: the manifest's provider, the network and the clock. */
final class Device {
    private Device() {}

    static void boot(boolean internet) {
        // Clearing first makes the provider register a fresh default app instead of meeting one
        // left by an earlier test in the same JVM.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        setInternet(internet);
    }

    static void setInternet(boolean internet) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A new capabilities object starts empty, so offline means the active network lacks
        // INTERNET, not that there is no network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Lets the splash's 4.5 s hand-over run in real time, the main looper keeping pace. */
    static void waitForSplash(SplashActivity splash) throws InterruptedException {
        // Sixty 100 ms rounds cap the wait at about 6 s, and the loop exits as soon as the splash
        // finishes.
        for (int i = 0; i < 60 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
