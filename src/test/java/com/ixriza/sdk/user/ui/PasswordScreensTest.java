/*
 * Opens the modify-email-password and modify-safe-password screens inside GameActivity after
 * registering an email account or a visitor. It then types into the password boxes or clicks, and
 * checks the toast or dialog that results. The open helper adds a screen to the content area and
 * runs pending main-looper work before the test reads its views. Each test uses a random email
 * address, and setup clears any logged-in account so each test starts from its own registration.
 */
package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.SilentLoginManager;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.viewmodels.EmailViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The modify-password and reset-password screens in the example game's activity (backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private FragmentActivity activity;
    private EmailViewModel emails;
    private final String email = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().clearAccount();
        // The view model is scoped to the activity and is used here only to register the account
        // that the screens then act on.
        emails = new ViewModelProvider(activity).get(EmailViewModel.class);
    }

    /**
     * commitNow attaches the screen and creates its view synchronously. The idle then runs
     * anything its setup posted to the main looper, so the returned screen's view is ready to be
     * filled in.
     */
    private <T extends Fragment> T open(T screen) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void registerWithEmail() {
        emails.registerFromEmail(activity, email, "first123", null, "hash", null);
        // Registration ends asynchronously, so the test waits until AccountManager holds the new
        // account before any screen reads it.
        await(() -> AccountManager.getInstance().getLoginedAccount() != null);
    }

    @Test
    public void theModifyPasswordScreenShowsTheServersErrorForAWrongOldPassword() {
        registerWithEmail();
        View root = open(new ModifyEmailPwdFragment()).requireView();
        ((EmailPasswordView) root.findViewById(R.id.llOldPwd)).setPassword("wrong123");
        ((EmailPasswordView) root.findViewById(R.id.llNewPwd)).setPassword("second123");
        ((EmailPasswordView) root.findViewById(R.id.llReNewPwd)).setPassword("second123");
        root.findViewById(R.id.btnDone).performClick();
        // The old password given does not match "first123". The server's refusal text is expected
        // to surface as the latest toast.
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resettingTheSafePasswordWithoutEmailOrMobileOffersHelpInstead() {
        // A visitor has neither email nor mobile, which is the case where resetting the safe
        // password can offer only the help dialog.
        SilentLoginManager.getInstance().visitorRegister(activity, null);
        await(() -> AccountManager.getInstance().getLoginedAccount() != null);
        View root = open(new ModifySecurityPwdFragment()).requireView();
        // the reset link stays hidden when a new-password box gets the focus and loses it
        ((EmailPasswordView) root.findViewById(R.id.llNewPwd)).getEditText().requestFocus();
        ((EmailPasswordView) root.findViewById(R.id.llOldPwd)).getEditText().requestFocus();
        assertEquals(View.GONE, root.findViewById(R.id.tvResetSecurityPwd).getVisibility());
        // performClick runs the click listener even on a view that is GONE, which lets the test
        // reach the reset path without showing the link.
        root.findViewById(R.id.tvResetSecurityPwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean dialogShown = false;
        // The tip dialog is found by type among all attached fragments, because other fragments
        // such as the game's own can be present too.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            dialogShown |= shown instanceof UCCommonTipDialog;
        }
        assertTrue(dialogShown);
    }
}
