/*
 * Singleton that asks an activity for the storage and camera runtime permissions. It requests only
 * those that checkSelfPermission reports as not yet granted.
 */
package com.dhcw.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class BDManager {

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under this code. This class
     * never reads that answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 1024;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final BDManager INSTANCE = new BDManager();

    public static BDManager getStance() {
        return INSTANCE;
    }

    /**
     * Asks, through the activity, for the SDK's runtime permissions not yet granted; asks nothing
     * when all are granted.
     */
    public void requestPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When all three are already granted, no request is sent, so the activity gets no result
        // callback at all.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }
}
