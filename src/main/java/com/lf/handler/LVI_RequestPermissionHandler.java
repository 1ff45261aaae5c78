/*
 * Answers at once when every permission is already granted; otherwise it registers a one-off
 * launcher with the activity's result registry, launches the system request and removes the
 * launcher once the answer arrives. The listener gets onSuccess only if every permission asked for
 * was granted, and onFailed otherwise.
 */
package com.lf.handler;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

/**
 * Asks for runtime permissions and reports the answer itself, through the activity's result
 * registry, so the asking activity needs no onRequestPermissionsResult.
 */
public class LVI_RequestPermissionHandler {
    /**
     * Counter appended to each registry key, so repeated requests with the same requestCode get
     * distinct keys.
     */
    private int asked;

    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        // No dialog in this case; onSuccess runs before requestPermission returns.
        if (allGranted(activity, permissions)) {
            listener.onSuccess();
            return;
        }
        // The activity must be a ComponentActivity, or this cast throws.
        ComponentActivity host = (ComponentActivity) activity;
        // A one-element array lets the callback reach the launcher, which is assigned only after
        // the callback is built.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registering on the registry, not through registerForActivityResult, allows this to run
        // after onCreate; the host's lifecycle then does not hold the launcher.
        launcher[0] = host.getActivityResultRegistry().register("permission_" + requestCode + "_" + asked++,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // The launcher serves only this request, so it is removed once the answer
                    // comes.
                    launcher[0].unregister();
                    // An empty result means the request was cancelled without an answer, which
                    // counts as failure.
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed();
                    }
                });
        launcher[0].launch(permissions);
    }

    /**
     * True for an empty array, so asking for no permissions succeeds at once.
     */
    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
