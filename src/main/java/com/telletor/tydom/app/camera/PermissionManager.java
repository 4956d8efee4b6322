/*
 * Asks Android for location, camera or storage permission on behalf of an activity, each with its
 * own request code. When the permission is already held, the caller's listener is called at once
 * with a single PERMISSION_GRANTED result. When it is not held, the system request is issued and
 * the answer comes back later to the activity under that request code. The camera and storage
 * checks first register the listener on the HomeActivity, so it is stored before any request goes
 * out.
 */
package com.telletor.tydom.app.camera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.telletor.tydom.app.home.HomeActivity;

public class PermissionManager {
    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static PermissionManager _instance = null;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (_instance == null)
            _instance = new PermissionManager();
        return _instance;
    }

    /**
     * Request codes passed to requestPermissions. The activity's result callback uses them to tell
     * which permission an answer belongs to, so each value must stay distinct.
     */
    final static public int PERMISSIONS_REQUEST_LOCATION = 0;
    final static public int PERMISSIONS_REQUEST_CAMERA = 1;
    final static public int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    final static public int PERMISSIONS_REQUEST_CALL = 3;

    /**
     * Receives the request code with a grant array of the same shape the system returns, so one
     * handler serves both the immediate path and the asynchronous path.
     */
    public interface PermissionManagerListener {
        public void onRequestPermissionResult(int requestCode, int[] grantResults);
    }

    /**
     * The listener is not registered on the activity here, so it is only called directly, when the
     * permission is already granted.
     */
    public void checkLocation(Activity activity, PermissionManagerListener activityToNotify) {
        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Whether or not a rationale is suggested, the same request is issued with
            // PERMISSIONS_REQUEST_LOCATION. No explanation is shown to the user first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            // Synthesizes the grant array the system would return, so callers handle granted and
            // already-held permissions the same way.
            activityToNotify.onRequestPermissionResult(PERMISSIONS_REQUEST_LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }


    public void checkCamera(HomeActivity home, PermissionManagerListener activityToNotify) {
        // Registered before the permission check, so the listener is already stored when a request
        // is issued, whichever branch runs.
        home.setPermissionManagerListener(activityToNotify);

        if (ContextCompat.checkSelfPermission(home,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(home,
                    android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(home,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(home,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            activityToNotify.onRequestPermissionResult(PERMISSIONS_REQUEST_CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    public void checkStorage(HomeActivity home, PermissionManagerListener activityToNotify) {
        // Same flow as the camera check, using WRITE_EXTERNAL_STORAGE and its own request code.
        home.setPermissionManagerListener(activityToNotify);

        if (ContextCompat.checkSelfPermission(home,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(home,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(home,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(home,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            activityToNotify.onRequestPermissionResult(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
