// Stand-in for the ad network's express ad listener; no ad service is rebuilt here.
package com.dhcw.sdk;

import android.view.View;

import java.util.List;

public interface BDAdvanceNativeExpressListener {
    void onLoadExpressList(List<BDAdvanceNativeExpressAdItem> list);

    void onAdRenderSuccess(View view, float w, float h);

    void onAdRenderFailed(View view);

    void onAdShow();

    void onAdClicked();

    void onAdClose(View view);

    void onAdFailed();
}
