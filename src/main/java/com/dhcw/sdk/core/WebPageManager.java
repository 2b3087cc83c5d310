/*
 * Process-wide singleton that holds one WebPageListener. A call to onWebPageDestroy reaches the
 * listener that was set last, and setting another listener replaces it.
 */
package com.dhcw.sdk.core;

/**
 * Tells the web page's opener when the page is destroyed.
 */
public class WebPageManager {

    public interface WebPageListener {
        void onWebPageDestroy();
    }

    private static final WebPageManager INSTANCE = new WebPageManager();
    private WebPageListener listener;

    public static WebPageManager getInstance() {
        return INSTANCE;
    }

    public void setWebPageListener(WebPageListener listener) {
        this.listener = listener;
    }

    public void onWebPageDestroy() {
        // With no listener set, or after it is set to null, the call does nothing.
        if (listener != null) {
            listener.onWebPageDestroy();
        }
    }
}
