/*
 * Drives WebActivity under Robolectric without asserting anything, so the output is only for
 * reading. It prints the url the WebView was told to load, then one state line per second. Time
 * comes from Robolectric's main looper clock, so even a long countdown runs through without
 * waiting.
 */
package com.syrifen.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dhcw.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts WebActivity as a host app would, with the url and countdown_time given as -D
 * properties, and prints what the screen shows each second until the countdown is over.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityStart {

    @Test
    public void start() {
        // Integer.getInteger falls back to 0 when the property is unset or not a number, and the
        // loop then prints only the line for second 0.
        int countdown = Integer.getInteger("countdown_time", 0);
        // The default url carries __UID__, so the printed loaded url shows whether the activity
        // replaced it with the device id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", System.getProperty("url", "https://example.com/?uid=__UID__"))
                .putExtra("countdown_time", countdown);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The page's WebView is expected as the first child of the web container.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.bxm_sdk_web_container)).getChildAt(0);
        System.out.println("loaded url: " + shadowOf(webView).getLastLoadedUrl());
        // The loop runs countdown+1 times. For a countdown of 3 it prints seconds 0 to 3, and the
        // last line shows the state after three full simulated seconds.
        for (int second = 0; second <= countdown; second++) {
            TextView label = activity.findViewById(R.id.bxm_sdk_tv_countdown_time);
            System.out.println(second + "s: back " + shown(activity.findViewById(R.id.bxm_sdk_iv_back))
                    + ", close " + shown(activity.findViewById(R.id.bxm_sdk_iv_close))
                    + ", countdown label " + (label.getVisibility() == View.VISIBLE ? label.getText() : "hidden"));
            // Advances the main looper's clock by one second and runs every task due by then, with
            // no real time passing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
