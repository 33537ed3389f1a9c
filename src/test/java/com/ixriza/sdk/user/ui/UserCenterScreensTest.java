package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.SilentLoginManager;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void submit(SetSecurityPwdFragment screen, String password, String again) {
        ((EmailPasswordView) screen.requireView().findViewById(R.id.llNewPwd)).setPassword(password);
        ((EmailPasswordView) screen.requireView().findViewById(R.id.llReNewPwd)).setPassword(again);
        screen.requireView().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void theSetSafePasswordScreenTurnsTheSafePasswordOn() {
        submit(openSetSafePassword(), "123456", "123456");
        await(() -> SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());
    }

    @Test
    public void twoDifferentSafePasswordsAreNotSent() throws InterruptedException {
        submit(openSetSafePassword(), "123456", "654321");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Map<String, Object>> status = new AtomicReference<>();
        SecurityPwdManager.getInstance().getSafePasswordStatus((success, result) -> status.set(result));
        await(() -> status.get() != null);
        assertEquals(false, status.get().get("isSet"));
    }
}
