package com.dhcw.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    /**
     * This device's id: a random UUID made on first use and kept in the SDK's preferences, so it
     * stays the same across calls and starts.
     */
    public static synchronized String getUid(Context context) {
        // If the file name or key changes, the stored id is lost and the device gets a new uid.
        SharedPreferences sp = context.getSharedPreferences("bxm_sdk", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        // synchronized stops two callers in this process from each making and storing a different
        // id before apply() lands.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
