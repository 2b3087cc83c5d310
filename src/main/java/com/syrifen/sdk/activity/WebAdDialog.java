/*
 * Ad dialog that keeps BaseAdDialog's constructor; the back key finishes the activity, and the
 * home key does nothing.
 */
package com.syrifen.sdk.activity;

import android.app.Activity;

import com.dhcw.sdk.core.BaseAdDialog;

public class WebAdDialog extends BaseAdDialog {

    public WebAdDialog(Activity context, String adType, BaseAdDialog.AdStatusListener adStatusChangeListener) {
        super(context, adType, adStatusChangeListener);
    }

    @Override
    public void onBackKey() {
       activity.finish();
    }

    @Override
    public void onHomeKey() {

    }
}
