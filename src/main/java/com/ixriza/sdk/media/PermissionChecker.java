/*
 * Picks READ_MEDIA_VIDEO on Android 13 (API 33, TIRAMISU) and up, and READ_EXTERNAL_STORAGE below
 * that. requestVideoPermission answers at once when the permission is already held or the activity
 * is not a FragmentActivity. Otherwise it commits a RequestFragment with commitNow, so the
 * fragment is attached before the call returns. That fragment launches the system request in
 * onStart, and when the answer comes it removes itself and then calls the callback.
 */
package com.ixriza.sdk.media;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Asks for the permission to read the device's videos. */
public class PermissionChecker {

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    /** Granted at once when held; else the player is asked (FragmentActivity only; any other is denied). */
    public static void requestVideoPermission(Activity activity, PermissionCallback callback) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(new RequestFragment(permission, callback), null).commitNow();
        } else {
            callback.onDenied(permission);
        }
    }

    /** A fragment without a view that asks once and removes itself. */
    public static class RequestFragment extends Fragment {
        private final String permission;
        private final PermissionCallback callback;
        private final ActivityResultLauncher<String> launcher;

        /**
         * The fragment manager needs a no-argument constructor to recreate the fragment. A copy
         * made this way has no permission, so onStart asks for nothing, and it has no callback, so
         * any answer is dropped.
         */
        public RequestFragment() {
            this(null, null);
        }

        RequestFragment(String permission, PermissionCallback callback) {
            this.permission = permission;
            this.callback = callback;
            // AndroidX requires registerForActivityResult to be called before the fragment is
            // created, which is why the launcher is registered in the constructor.
            launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                // The fragment removes itself first, whether the permission was granted or not, so
                // it does not stay attached after the answer.
                getParentFragmentManager().beginTransaction().remove(this).commit();
                if (this.callback == null) {
                    return;
                }
                if (granted) {
                    this.callback.onGranted();
                } else {
                    this.callback.onDenied(this.permission);
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            // The request is launched here rather than in the constructor, because a launcher can
            // only be launched once the fragment is attached and started.
            if (permission != null) {
                launcher.launch(permission);
            }
        }
    }
}
