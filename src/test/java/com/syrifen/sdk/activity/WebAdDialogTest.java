/*
 * Checks WebAdDialog over a bare Robolectric activity. Showing it reports the ad type "web" to the
 * status listener. The home key is consumed and leaves the activity running, while the back key is
 * consumed and finishes the activity.
 */
package com.syrifen.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.dhcw.sdk.core.BaseAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebAdDialogTest {

    @Test
    public void homeKeyKeepsActivityAndBackKeyFinishesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // Only onAdShow records anything, so the test checks the show report and ignores the close
        // report.
        WebAdDialog dialog = new WebAdDialog(activity, "web", new BaseAdDialog.AdStatusListener() {
            @Override
            public void onAdShow(String adType) {
                shown.add(adType);
            }

            @Override
            public void onAdClose(String adType) {
            }
        });
        dialog.show();
        assertEquals(List.of("web"), shown);
        // true comes from BaseAdDialog.onKeyDown consuming the key, which it does for home as well
        // as back.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.isFinishing());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
