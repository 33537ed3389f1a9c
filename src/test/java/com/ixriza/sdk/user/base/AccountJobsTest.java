/*
 * Drives the SDK's visitor login, email binding, session refusal, channel check, personal-info and
 * safe-password calls from a freshly set-up GameActivity and checks what each one leaves in
 * AccountManager and in the callbacks. Before each test, the account is cleared and a
 * user-callback listener is installed that records login successes into loginEvent and failure
 * codes into loginFailure. The visitor helper registers or logs in a visitor and waits until its
 * own listener writes into answer. Every test resets the reference it is about to wait on before
 * it starts the call, so an earlier value cannot satisfy the wait.
 */
package com.ixriza.sdk.user.base;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.stub.AccountBackend;
import com.ixriza.sdk.user.base.model.IxriZaPersonalInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.core.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The account jobs from the example game's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Activity activity;
    /**
     * Holds what the last API callback delivered: a user info on success, or "code message" text
     * on failure. It is set back to null before each call so that a non-null value means a fresh
     * answer.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    /**
     * Written by the global user-callback listener on each login success. It is read to confirm
     * that a login also reached the game-facing callback, not only the API listener.
     */
    private final AtomicReference<IxriZaUserInfo> loginEvent = new AtomicReference<>();
    private final AtomicReference<Integer> loginFailure = new AtomicReference<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // AccountManager is reached through getInstance, so its state can outlive a test; clearing
        // it here keeps a login made by an earlier test from satisfying this test's checks.
        AccountManager.getInstance().clearAccount();
        UserCallbackManager.getInstance().setOnUserCallbackListener(new OnUserCallbackListener() {
            @Override
            public void onLoginSuccess(IxriZaUserInfo userInfo) {
                loginEvent.set(userInfo);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                loginFailure.set(errorCode);
            }
        });
    }


    /**
     * With register true this creates a new visitor, and with false it logs one in. If the answer
     * is failure text rather than a user info, the test fails and shows that text.
     */
    private IxriZaUserInfo visitor(boolean register) {
        OnUserApiCallbackListener listener = new OnUserApiCallbackListener() {
            @Override
            public void onSuccess(IxriZaUserInfo userInfo) {
                answer.set(userInfo);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                answer.set(errorCode + " " + errorMsg);
            }
        };
        answer.set(null);
        if (register) {
            SilentLoginManager.getInstance().visitorRegister(activity, listener);
        } else {
            SilentLoginManager.getInstance().visitorLogin(activity, listener);
        }
        await(() -> answer.get() != null);
        // The assertion message is the answer itself, so a failed call reports its error code and
        // message instead of a bare class mismatch.
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof IxriZaUserInfo);
        return (IxriZaUserInfo) answer.get();
    }

    @Test
    public void visitorLoginEndsInTheListenerWithALoggedInAccount() {
        // One visitor login must agree in three places: the listener's user, AccountManager's
        // logged-in account and the global onLoginSuccess event, with the last login type recorded
        // as visitor.
        IxriZaUserInfo user = visitor(false);
        assertFalse(user.getUserId().isEmpty());
        assertEquals(user.getUserId(), AccountManager.getInstance().getLoginedAccount().getUserId());
        assertEquals(user.getUserId(), loginEvent.get().getUserId());
        assertEquals(LoginManager.LOGIN_TYPE_VISITOR, AccountManager.getInstance().getLastLoginType());
    }

    @Test
    public void anAccountIsBoundOnceTheBackendHasAnEmailForIt() {
        IxriZaUserInfo user = visitor(true);
        // A freshly registered visitor is not yet a normal user; the second assertion below shows
        // the flag turning true once the server has an email for the same user id.
        assertFalse(AccountManager.getInstance().getLoginedAccount().isNormalUser());

        AccountBackend.start().bindEmail(user.getUserId(), "player@example.com");
        // The registration may already have set loginEvent, so it is cleared here and the wait
        // below can only end on the login that follows the binding.
        loginEvent.set(null);
        SilentLoginManager.getInstance().login(activity);
        await(() -> loginEvent.get() != null);

        assertEquals(user.getUserId(), loginEvent.get().getUserId());
        assertTrue(AccountManager.getInstance().getLoginedAccount().isNormalUser());
    }

    @Test
    public void mainLoginOpensTheLoginScreenWhenTheBackendRefusesTheKeptSession() {
        // Seeds a kept session ("expired") for user 1 so that the main login tries it first and
        // gets it refused.
        AccountManager.getInstance().updateAccount(
                AccountInfo.parseAccountInfo("{\"userId\":\"1\",\"sessionId\":\"expired\"}"));
        // RouteUtil's click throttle takes every hidden (empty) route for the last one opened
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        LoginManager.getInstance().login(activity);
        // the login screen's route, over the game's (fragment) activity
        await(() -> ((GameActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(RouteUtil.LOGIN_DIALOG_FRAGMENT) != null);
        // Once the refused session has been handled, AccountManager no longer holds a session id.
        assertNull(AccountManager.getInstance().getSessionId());
    }

    @Test
    public void anUnknownChannelIsRefusedAsAnInvalidParameter() {
        // No await follows this call, so the INVALID_PARAMS failure must reach onLoginFailed
        // before loginWithChannel returns, and no account may be logged in.
        LoginManager.getInstance().loginWithChannel(activity, "nosuchchannel", null);
        assertEquals(Integer.valueOf(OnUserApiCallbackListener.INVALID_PARAMS), loginFailure.get());
        assertNull(AccountManager.getInstance().getLoginedAccount());
    }

    @Test
    public void personalInfoReturnsTheServersJsonAndCachesIt() {
        IxriZaUserInfo user = visitor(true);
        answer.set(null);
        // The query map carries only the user id under "userid". The callback returns null because
        // the lambda's interface expects a return value.
        PersonalInfoApiManager.INSTANCE.asyncPersonalInfo(activity,
                Collections.<String, Object>singletonMap("userid", user.getUserId()), (success, json) -> {
                    answer.set(success + " " + json);
                    return null;
                });
        await(() -> answer.get() != null);

        // The answer has the form "true {json}", so dropping the five characters of "true " leaves
        // the server's JSON, which is then parsed back to compare its user id.
        String json = String.valueOf(answer.get()).substring("true ".length());
        assertTrue(String.valueOf(answer.get()).startsWith("true "));
        assertEquals(user.getUserId(), GsonUtil.fromJsonStr(json, IxriZaPersonalInfo.class).getUserid());
        // cached under the user id, in the preferences named by the (hidden, empty) SP_NAME
        assertEquals(json, activity.getSharedPreferences("", Context.MODE_PRIVATE).getString(user.getUserId(), null));
    }

    @Test
    public void aServerErrorReachesTheListenerAsAnError() {
        visitor(true);
        answer.set(null);
        // A new visitor has set no safe password, so the check fails. The failure result is a map
        // whose "errorCode" carries the server's code.
        SecurityPwdManager.getInstance().checkSafePassword("123456", (success, result) ->
                answer.set(success ? "success" : result));
        await(() -> answer.get() != null);

        assertEquals("SAFE_PASSWORD_NOT_SET", ((Map<?, ?>) answer.get()).get("errorCode"));
    }
}
