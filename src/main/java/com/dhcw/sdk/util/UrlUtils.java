package com.dhcw.sdk.util;

import android.text.TextUtils;

public class UrlUtils {

    /**
     * The raw, still-encoded value of a query parameter; null when url is empty, has no query or
     * lacks the name.
     */
    public static String getQueryParameter(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        // The fragment is cut off, so "a?x=1#y" gives the query "x=1".
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                // The first matching pair wins. A bare name with no '=' counts as present with the
                // value "", so "?a&a=2" gives "" for a.
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }
}
