/*
 * Checks read and write external storage permissions and, if either is missing, shows a toast or
 * asks the system for both. checkStoragePermission is the only public entry point and calls the
 * two private helpers in turn.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

//use to request the permission.
public abstract class StoragePermissions {

    private static boolean hasStoragePermission(Context context) {
        // Any exception during the checks counts as not granted.
        try {
            int permissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void checkStoragePermission(Activity activity) {
        // The permission state is checked on the application context, but the request itself needs
        // the activity.
        Context context = activity.getApplicationContext();
        boolean serviceState = hasStoragePermission(context);
        if (!serviceState) {
            requestStoragePermission(activity);
        }
    }

    private static void requestStoragePermission (Activity activity) {
        // When the system advises a rationale for both permissions, only a toast is shown and no
        // request is made.
        if (
             ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_EXTERNAL_STORAGE)  
          && ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            AppMethods.showToastMessage(activity.getApplicationContext()
              ,0,"Application needs permission to use your storage."); // show a toast message
        } else {
            // Request code 1 identifies this request in the activity's permission result callback.
            ActivityCompat.requestPermissions(activity
                ,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                ,1);
        }
        return;
    }
}
