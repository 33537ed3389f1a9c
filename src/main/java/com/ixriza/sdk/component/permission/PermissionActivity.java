/*
 * Carries out one permission request held by PermissionManager under an id passed in the intent.
 * onCreate finds the request, then either shows the reason dialog or asks Android at once.
 * Android's result becomes the list of denied permissions, which may lead to the denied dialog.
 * Retry returns to ask(), so this can repeat until the player grants the permissions or gives up.
 * answer() removes the request, calls the listener and finishes the activity.
 */
package com.ixriza.sdk.component.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.ixriza.sdk.component.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The transparent activity PermissionManager starts for one request: the reason dialog, Android's
 * request, the denied dialog, then the listener's answer.
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_REQUEST_ID = "permissionRequestId";
    private static final int REQUEST_CODE = 0x7e11;

    private int requestId;
    private PermissionManager.Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        request = PermissionManager.getInstance(this).get(requestId);
        // With no request under this id, the activity closes at once and no listener is called.
        if (request == null) {
            finish();
            return;
        }
        PermissionRequestOptions options = request.options;
        if (TextUtils.isEmpty(options.requestReason)) {
            ask();
            return;
        }
        // The dialog can't be dismissed, so the player must choose. The cancel button denies every
        // permission in the request without asking Android.
        new AlertDialog.Builder(this)
                .setMessage(options.requestReason)
                .setCancelable(false)
                .setPositiveButton(options.requestReasonBtn, (dialog, which) -> ask())
                .setNegativeButton(options.requestCancelBtn, (dialog, which) -> answer(new ArrayList<>(Arrays.asList(options.permissions))))
                .show();
    }

    private void ask() {
        ActivityCompat.requestPermissions(this, request.options.permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored, and so are results that arrive when no
        // request was found.
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        // an interrupted request comes back with no results: what was asked and not granted is denied
        String[] asked = permissions.length == 0 ? request.options.permissions : permissions;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            // A missing result or one that isn't granted counts as denied. For example, asking for
            // {CAMERA, LOCATION} and getting {GRANTED} back gives denied [LOCATION].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        PermissionRequestOptions options = request.options;
        // When everything was granted, or no denied message is set, the listener is answered with
        // no dialog.
        if (denied.isEmpty() || TextUtils.isEmpty(options.deniedMessage)) {
            answer(denied);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(options.deniedMessage)
                .setCancelable(false)
                .setPositiveButton(options.deniedRetryBtn, (dialog, which) -> ask())
                .setNeutralButton(options.deniedSettingBtn, (dialog, which) -> {
                    // The request is answered as denied as soon as settings open, so anything the
                    // player changes there is not seen by this request.
                    AppUtil.openAppSetting(this);
                    answer(denied);
                })
                .setNegativeButton(options.deniedCloseBtn, (dialog, which) -> answer(denied))
                .show();
    }

    private void answer(List<String> denied) {
        // The request is removed from the manager before its listener runs, and the activity then
        // closes.
        PermissionManager.getInstance(this).remove(requestId);
        if (denied.isEmpty()) {
            request.listener.onGranted();
        } else {
            request.listener.onDenied(denied);
        }
        finish();
    }
}
