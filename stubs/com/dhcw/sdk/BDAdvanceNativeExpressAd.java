// Stand-in for the ad network's express ad: every load is filled at once with adCount items.
package com.dhcw.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BDAdvanceNativeExpressAd {

    private final Activity activity;
    private int adCount = 1;
    private int width;
    private int height;
    private BDAdvanceNativeExpressListener listener;

    public BDAdvanceNativeExpressAd(Activity activity, String adspotId) {
        this.activity = activity;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setExpressViewAcceptedSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCsjImageAcceptedSize(int width, int height) {
    }

    public void setAdStyle(int adStyle) {
    }

    public void registerBxmAdvanceExpressListener(BDAdvanceNativeExpressListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        List<BDAdvanceNativeExpressAdItem> items = new ArrayList<>();
        for (int i = 0; i < adCount; i++) {
            items.add(new BDAdvanceNativeExpressAdItem(activity, width, height, listener));
        }
        listener.onLoadExpressList(items);
    }
}
