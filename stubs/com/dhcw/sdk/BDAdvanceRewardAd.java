// Stand-in for the ad network's reward video: every load is filled at once, and showing plays
// nothing but reports show, reward, completion and close.
package com.dhcw.sdk;

import android.app.Activity;

public class BDAdvanceRewardAd {

    private BDAdvanceRewardListener listener;

    public BDAdvanceRewardAd(Activity activity, String adspotId) {
    }

    public void setActivityId(String activityId) {
    }

    public void setBdAdvanceRewardListener(BDAdvanceRewardListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onAdLoad();
    }

    public void showAd() {
        listener.onAdShow();
        listener.onReward();
        listener.onPlayCompleted();
        listener.onAdClose();
    }
}
