/*
 * Checks what a permission request's caller hears when Android cancels the system dialog. The
 * manager starts a separate PermissionActivity. The test builds that activity from the intent the
 * application recorded and feeds it an empty result. The listener must receive this as a denial of
 * the one permission requested.
 */
package com.ixriza.sdk.component.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixriza.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A permission request that Android interrupts, from the example's start. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void anInterruptedRequestIsDenied() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        // The listener records each answer as text, so the assertion checks both that exactly one
        // callback ran and which permissions it named.
        PermissionManager.getInstance(game).request(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new OnPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        answers.add("granted");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        answers.add("denied " + deniedPermissions);
                    }
                });
        // Builds the request activity from the very intent the manager started, so it carries the
        // request the manager set up.
        PermissionActivity request = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Android interrupts the request: no permission, no result
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Empty permission and result arrays must still lead to onDenied, naming the permission
        // originally requested.
        assertEquals("[denied [" + Manifest.permission.READ_MEDIA_IMAGES + "]]", answers.toString());
    }
}
