/*
 * Shows a fullscreen splash that animates one text view, then a background thread opens
 * MainActivity after a fixed 4.5 s. The text drops in for 1.2 s, holds for 1.5 s, then zooms and
 * fades over 0.8 s, ending near 3.5 s. That leaves about a second before the switch. onDestroy
 * interrupts the thread, so leaving early never opens MainActivity later.
 */
package com.example.nx567;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private Thread splashTread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        TextView text3d = findViewById(R.id.text_3d);
        if (text3d != null) {
            // 1. Yellow to Orange Gradient Set karein
            text3d.post(() -> {
                // Posted so the view has been laid out first. The gradient spans one line height,
                // and CLAMP repeats the end color on any lines below.
                Shader textShader = new LinearGradient(0, 0, 0, text3d.getLineHeight(),
                        new int[]{
                                Color.parseColor("#facc15"),
                                Color.parseColor("#fb923c"),
                                Color.parseColor("#f97316")
                        },
                        null, Shader.TileMode.CLAMP);
                text3d.getPaint().setShader(textShader);
                text3d.invalidate();
            });

            // 2. Smooth landing animation
            text3d.setVisibility(View.VISIBLE);
            text3d.setTranslationY(-2000f); // Upar se shuru

            text3d.animate()
                    .translationY(0f)
                    .setDuration(1200) // 1.2s speed
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(() -> {
                        // 1500 ms after landing, the text grows to 1.8× and fades out over 800 ms.
                        text3d.postDelayed(() -> {
                            text3d.animate()
                                    .scaleX(1.8f)
                                    .scaleY(1.8f)
                                    .alpha(0f)
                                    .setDuration(800)
                                    .start();
                        }, 1500);
                    })
                    .start();
        }

        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // The delay counts from onCreate and does not wait for the animation.
                    sleep(4500);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        splashTread.start();
    }

    @Override
    protected void onDestroy() {
        // splashTread is always set, because onCreate creates it before the activity can be
        // destroyed.
        splashTread.interrupt();
        super.onDestroy();
    }
}
