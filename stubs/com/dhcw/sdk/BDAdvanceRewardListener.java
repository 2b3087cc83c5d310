// Stand-in for the ad network's reward video listener; no ad service is rebuilt here.
package com.dhcw.sdk;

public interface BDAdvanceRewardListener {
    void onAdLoad();

    void onAdShow();

    void onAdClicked();

    void onReward();

    void onAdClose();

    void onAdFailed();

    void onPlayCompleted();
}
