/*
 * Opens user-center screens inside GameActivity with a newly registered visitor logged in, then
 * checks the safe-password screen, view-model updates reaching a screen restored from the back
 * stack, and the keyboard monitor's lifetime. Setup clears the account and waits for the visitor
 * registration, failing with the error text if it does not succeed. openSetSafePassword attaches
 * the safe-password screen and submit fills its two password boxes and presses confirm; tests then
 * wait on SecurityPwdManager for the outcome.
 */
package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.SilentLoginManager;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.viewmodels.AccountViewModel;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** User-center screens opened in the example game's activity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {

    private FragmentActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().clearAccount();
        // Receives either the registered user info or "code message" failure text; the assertion
        // after the wait fails setup with that text when registration fails.
        AtomicReference<Object> answer = new AtomicReference<>();
        SilentLoginManager.getInstance().visitorRegister(activity, new OnUserApiCallbackListener() {
            @Override
            public void onSuccess(IxriZaUserInfo userInfo) {
                answer.set(userInfo);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                answer.set(errorCode + " " + errorMsg);
            }
        });
        await(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof IxriZaUserInfo);
    }


    private SetSecurityPwdFragment openSetSafePassword() {
        SetSecurityPwdFragment screen = new SetSecurityPwdFragment();
        // commitNow plus an idle makes the screen's view exist before submit looks up its password
        // boxes.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Types the first password into the new-password box and the second into the repeat box, then
     * clicks confirm. Whether anything is sent depends on the two matching.
     */
    private static void submit(SetSecurityPwdFragment screen, String password, String again) {
        ((EmailPasswordView) screen.requireView().findViewById(R.id.llNewPwd)).setPassword(password);
        ((EmailPasswordView) screen.requireView().findViewById(R.id.llReNewPwd)).setPassword(again);
        screen.requireView().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void theSetSafePasswordScreenTurnsTheSafePasswordOn() {
        submit(openSetSafePassword(), "123456", "123456");
        // Matching passwords go through, and the test waits until SecurityPwdManager reports the
        // safe-password switch as on.
        await(() -> SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());
    }

    @Test
    public void twoDifferentSafePasswordsAreNotSent() throws InterruptedException {
        submit(openSetSafePassword(), "123456", "654321");
        // Half a second of real time plus an idle gives any request a chance to finish. The
        // server's status is then asked directly and must still show no safe password set ("isSet"
        // false).
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Map<String, Object>> status = new AtomicReference<>();
        SecurityPwdManager.getInstance().getSafePasswordStatus((success, result) -> status.set(result));
        await(() -> status.get() != null);
        assertEquals(false, status.get().get("isSet"));
    }

    @Test
    public void aScreenBackFromTheBackStackStillShowsAccountChanges() {
        UserCenterFragment screen = new UserCenterFragment();
        FragmentManager screens = activity.getSupportFragmentManager();
        screens.beginTransaction().add(android.R.id.content, screen).commitNow();
        // another screen takes its place, and back brings it again (its view is made anew)
        screens.beginTransaction().remove(screen).add(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        screens.popBackStackImmediate();

        // ViewModelProvider on the activity returns the activity-scoped AccountViewModel.
        // setValue, called on the main thread, pushes an account with id 42.
        new ViewModelProvider(activity).get(AccountViewModel.class).getAccountInfoLiveData()
                .setValue(AccountInfo.parseAccountInfo("{\"userId\":\"42\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The id appears only if the screen observes the live data again with its new view after
        // coming back from the back stack.
        assertEquals("42", ((TextView) screen.requireView().findViewById(R.id.tvAccountId)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void theKeyboardMonitorEndsWithTheActivityThatShowedTheScreens() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        KeyboardMonitor.INSTANCE.injectMonitor(game.get());
        game.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commitNow();
        assertTrue(KeyboardMonitor.INSTANCE.isInjected());

        game.get().finish();
        // Finishing and then driving the lifecycle to destroy has to leave the monitor no longer
        // injected.
        game.pause().stop().destroy();
        assertFalse(KeyboardMonitor.INSTANCE.isInjected());
    }
}
