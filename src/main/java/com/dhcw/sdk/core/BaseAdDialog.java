/*
 * Abstract Android dialog for an ad shown over an activity. It reports when it appears and closes
 * through an optional AdStatusListener, and it routes back and home key presses to hooks that
 * subclasses implement. show and dismiss run the platform method first and then notify the
 * listener with the ad type given at construction.
 */
package com.dhcw.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

/**
 * An ad dialog over an activity: the back and home keys go to its subclass, and the listener
 * hears when it shows and when it is dismissed.
 */
public abstract class BaseAdDialog extends Dialog {

    public interface AdStatusListener {
        void onAdShow(String adType);

        void onAdClose(String adType);
    }

    protected Activity activity;
    private final String adType;
    private final AdStatusListener adStatusListener;

    public BaseAdDialog(Activity context, String adType, AdStatusListener adStatusChangeListener) {
        super(context);
        this.activity = context;
        this.adType = adType;
        this.adStatusListener = adStatusChangeListener;
    }

    public abstract void onBackKey();

    public abstract void onHomeKey();

    @Override
    public void show() {
        super.show();
        // The listener may be null, and then show and dismiss act as plain Dialog calls. dismiss
        // notifies on every call it receives.
        if (adStatusListener != null) {
            adStatusListener.onAdShow(adType);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (adStatusListener != null) {
            adStatusListener.onAdClose(adType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home return true, so they are consumed here and never reach Dialog's own
        // onKeyDown. Every other key goes to Dialog unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            onHomeKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
