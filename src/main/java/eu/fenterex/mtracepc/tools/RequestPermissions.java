package eu.fenterex.mtracepc.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the runtime permission set for Bluetooth and storage, chosen once per process by platform
 * level, and keeps the shared grant flag in step with the user's answers.
 */
public class RequestPermissions {

    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 116; // TODO: review this number?
    private static final List<String> listOfRequiredPermissions;

    static {
        listOfRequiredPermissions = new ArrayList<>();
        // Location permissions are necessary for bluetooth
        listOfRequiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        listOfRequiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Android 12 and later split Bluetooth access into advertise, connect and scan runtime
        // permissions; older levels use the legacy Bluetooth pair plus external storage access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOfRequiredPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            listOfRequiredPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            listOfRequiredPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            listOfRequiredPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            listOfRequiredPermissions.add(Manifest.permission.BLUETOOTH);
            listOfRequiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listOfRequiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

    }

    /**
     * Run the RequestPermissions for the passed activity.
     *
     * @param activity the activity to be passed in.
     */
    public static void forActivity(Activity activity) {
        // Requesting permissions shows a dialog, so the request is posted to the UI thread and
        // this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                askPermissionsFor(activity);
            }
        });
    }

    /**
     * This method checks if multiple group permissions has been granted.
     * {@link #listOfRequiredPermissions} list of permissions that the app requires
     * Display a dialogue with android 6+ runtime request for permissions
     */
    @SuppressLint("NewApi")
    public static void askPermissionsFor(Activity activity) {

        List<String> listNotGranted = new ArrayList<>();

        // Check whether there are permissions that haven't been granted yet.
        for (String s : listOfRequiredPermissions) {
            // Only the missing permissions are collected, so the system dialog never asks again
            // for ones already held.
            if (activity.checkCallingOrSelfPermission(s) != PackageManager.PERMISSION_GRANTED) listNotGranted.add(s);
        }

        // Request the missing permissions (if any).
        if (listNotGranted.isEmpty()) {
            // The flag is set here only when nothing is missing; otherwise it is left as is until
            // the result callback arrives.
            PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = true;
        } else {
            String[] permissionNeeded = listNotGranted.toArray(new String[listNotGranted.size()]);
            ActivityCompat.requestPermissions(activity, permissionNeeded, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS); // TODO: we might not need the request code
        }
    }

    /**
     * Expects the activity's permission callback to be forwarded here; results with any other
     * request code are ignored.
     */
    @SuppressLint("NewApi") public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // The flag is set true after each granted entry and false at the first denial,
                // which returns at once. An empty result array leaves the flag unchanged.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = false;
                        return; // if any of the permissions are not granted, clear the flag
                    }

                    PermissionContext.BLUETOOTH_CONNECT_AND_SCAN_GRANTED = true;
                }
            }
        }
    }

}
