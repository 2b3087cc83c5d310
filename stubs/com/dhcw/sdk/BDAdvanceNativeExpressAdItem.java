// Stand-in for one express ad: render() makes a plain solid-coloured view of the accepted size in
// dp, which reports its show once attached to a window and its clicks.
package com.dhcw.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dhcw.sdk.util.DensityUtils;

public class BDAdvanceNativeExpressAdItem {

    private final Context context;
    private final int width;
    private final int height;
    private final BDAdvanceNativeExpressListener listener;

    BDAdvanceNativeExpressAdItem(Context context, int width, int height, BDAdvanceNativeExpressListener listener) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public void render() {
        View view = new View(context);
        view.setBackgroundColor(Color.rgb(255, 152, 0));
        view.setLayoutParams(new ViewGroup.LayoutParams(
                DensityUtils.dip2px(context, width), DensityUtils.dip2px(context, height)));
        view.setOnClickListener(v -> listener.onAdClicked());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onAdRenderSuccess(view, width, height);
    }
}
