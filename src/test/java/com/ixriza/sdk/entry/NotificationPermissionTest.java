/*
 * Takes the notification permission from "not asked" through a refusal to a later grant, checking
 * the push authorisation state at each stage. The listener appends each outcome to answers, so the
 * order of callbacks can be checked. The first request starts PermissionActivity. The test builds
 * that activity from the recorded intent, confirms the reason dialog, answers Android's request
 * with a refusal, and dismisses the next dialog, which ends in onDenied. After the grant, a second
 * request reports granted.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The notification permission (Android 13+) and the push authorisation state, from the example's start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {

    private final List<String> answers = new ArrayList<>();
    private final OnPermissionResultListener listener = new OnPermissionResultListener() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
            answers.add("denied " + deniedPermissions);
        }
    };

    @Test
    public void theAuthorisationStateBeforeAndAfterThePermissionIsAskedAndGranted() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Before anything is asked, the state is NOTDETERMINED.
        assertEquals(IxriZaPush.PUSH_AUTHORIZATION_NOTDETERMINED, IxriZaPush.pushAuthorizationState());

        // asked once: the reason first, then Android's request, which the player refuses
        IxriZaPush.requestNotificationPermission(game, listener);
        // Robolectric records started activities without launching them. The test therefore takes
        // the intent from the application's shadow and builds and sets up PermissionActivity from
        // it.
        PermissionActivity request = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The positive button of the reason dialog leads to Android's permission request, read
        // back on the next line.
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // Robolectric does not answer permission requests, so the refusal is delivered to the
        // activity by hand with the request's own code.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Dismisses the dialog shown after the refusal; only then does the listener receive
        // onDenied.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[denied [" + Manifest.permission.POST_NOTIFICATIONS + "]]", answers.toString());
        // Once the permission has been asked and refused, the state is RESTRICTED.
        assertEquals(IxriZaPush.PUSH_AUTHORIZATION_RESTRICTED, IxriZaPush.pushAuthorizationState());

        // granted later in the settings: asking again answers at once from the permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(IxriZaPush.PUSH_AUTHORIZATION_ACCEPTED, IxriZaPush.pushAuthorizationState());
        IxriZaPush.requestNotificationPermission(game, listener);
        // The grant appears as the second entry right after the request, with no dialog click or
        // looper idle in between.
        assertEquals("granted", answers.get(1));
    }

    /**
     * Acts on the most recent dialog, so it must be called after that dialog is shown. The idle
     * then runs whatever the click posted.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
