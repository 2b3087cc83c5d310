// Stand-in for the ad module's play controller: it only logs what the countdown page tells it.
package com.dhcw.sdk.play.controller;

import com.dhcw.sdk.util.LogUtils;

public class PlayController {

    public void onCountdownFinish() {
        LogUtils.info("PlayController onCountdownFinish");
    }

    public void destroy() {
        LogUtils.info("PlayController destroy");
    }
}
