/*
 * Shows the user center's guide pop-up over GameActivity and checks that a tap dismisses it and
 * runs the caller's callback. It also checks that, after the activity is recreated, the restored
 * guide rebuilds its view from the layout it was given.
 */
package com.ixriza.sdk.user.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

/** The user center's guide pop-up, over the example game's activity. */
@RunWith(RobolectricTestRunner.class)
public class UCCommonGuideDialogTest {

    @Test
    public void aTapOnTheGuideClosesItAndTellsTheCaller() {
        FragmentActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();

        // The guide gets true, a layout resource and a callback that records the dismissal; idling
        // lets the fragment transaction run and the view inflate.
        UCCommonGuideDialog.showGuide(activity, true, R.layout.uc_common_guide_setting_dialog, () -> dismissed.set(true));
        shadowOf(Looper.getMainLooper()).idle();
        // the last fragment: the game activity shows the SDK's Flutter fragment before it
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment guide = fragments.get(fragments.size() - 1);
        assertNotNull(guide.getView());

        // A tap on the guide's root view dismisses it. After the looper runs, the callback has
        // fired and the fragment's view has been destroyed, so getView returns null.
        guide.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.get());
        assertNull(guide.getView());
    }

    @Test
    public void theGuideComesBackWithItsLayoutWhenTheSystemRecreatesTheActivity() {
        // The controller is kept rather than just the activity because recreate is called on it
        // below.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        UCCommonGuideDialog.showGuide(game.get(), true, R.layout.uc_common_guide_setting_dialog, null);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment guide = null;
        // recreate restores the fragments in a new activity instance. Scanning keeps the last
        // UCCommonGuideDialog found, and if none is found, guide stays null and the final line
        // fails the test with a NullPointerException.
        for (Fragment shown : game.recreate().get().getSupportFragmentManager().getFragments()) {
            guide = shown instanceof UCCommonGuideDialog ? shown : guide;
        }
        assertNotNull(guide.getView());
    }
}
