/*
 * Runs the account API under Robolectric after the example game activity has started and the SDK
 * reports full initialisation. Each test begins with the stored account cleared. One shared
 * listener writes either the user info or a "code message" string into the answer reference.
 * visitorLogin waits on the main looper until that reference is filled. The tests cover visitor
 * login, the immediate invalid-param answer to an empty safe password, an unknown platform code,
 * and the switch-account view, which only opens once someone is logged in.
 */
package com.ixriza.sdk.entry;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.ui.UCProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** IxriZaAccount, the game's account API, from the example game's start (backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class IxriZaAccountTest {

    private GameActivity game;
    /**
     * Holds the last callback result, and null means no callback has come yet.
     * anUnknownPlatformCodeDoesNothing depends on that null. JUnit builds a new test instance for
     * each test, so the reference starts empty every time.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final OnUserApiCallbackListener listener = new OnUserApiCallbackListener() {
        @Override
        public void onSuccess(IxriZaUserInfo userInfo) {
            answer.set(userInfo);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            // Packs the code and the message into one string, so a failed login shows both in the
            // assertion message in visitorLogin.
            answer.set(errorCode + " " + errorMsg);
        }
    };

    @Before
    public void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Clearing only after full initialisation means the account calls below run against a
        // set-up SDK and start logged out.
        await(OneMTSDK::isFullyInitialized);
        AccountManager.getInstance().clearAccount();
    }

    private IxriZaUserInfo visitorLogin() {
        IxriZaAccount.visitorLogin(game, listener);
        await(() -> answer.get() != null);
        // The string form of the answer becomes the failure message, so a failed login shows as
        // "code message" instead of a bare type mismatch.
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof IxriZaUserInfo);
        return (IxriZaUserInfo) answer.get();
    }

    @Test
    public void aVisitorLogsInThroughIxriZaAccount() {
        IxriZaUserInfo user = visitorLogin();
        assertEquals(user.getUserId(), IxriZaAccount.getUserInfo().getUserId());
        assertFalse(IxriZaAccount.isAccountBound());
    }

    @Test
    public void anEmptySafePasswordIsAnInvalidParam() {
        AtomicReference<Map<String, Object>> result = new AtomicReference<>();
        // The result is read straight after this call with no looper idle or wait, so the callback
        // must run before checkSafePassword returns. Otherwise result.get() is null and the next
        // line throws.
        IxriZaAccount.checkSafePassword("", (success, map) -> {
            assertFalse(success);
            result.set(map);
        });
        assertEquals("INVALID_PARAM", result.get().get("errorCode"));
    }

    @Test
    public void anUnknownPlatformCodeDoesNothing() {
        IxriZaAccount.loginWithPlatform(game, 99, listener);
        // Idling runs whatever was posted to the main thread, so the nulls below mean nothing
        // answered and no account was stored, not just "not yet".
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer.get());
        assertNull(AccountManager.getInstance().getLoginedAccount());
    }

    @Test
    public void theSwitchAccountViewOpensItsRouteInTheUserCenterOnlyWhenLoggedIn() {
        // A plain activity, not the game, so the only intent recorded on its shadow is the one
        // showSwitchAccountView starts.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        IxriZaAccount.showSwitchAccountView(plain);
        shadowOf(Looper.getMainLooper()).idle();
        // When logged out, the call shows the failed-to-retrieve toast and starts nothing.
        assertTrue(ShadowToast.showedToast(game.getString(R.string.sdk_failed_to_retrieve_data_tooltip)));
        assertNull(shadowOf(plain).getNextStartedActivity());

        visitorLogin();
        // RouteUtil's click throttle takes every hidden (empty) route for the last one opened
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // With the clock moved past the throttle, this second call opens the user center for the
        // visitor just logged in.
        IxriZaAccount.showSwitchAccountView(plain);
        Intent started = shadowOf(plain).getNextStartedActivity();
        assertEquals(UCProxyActivity.class.getName(), started.getComponent().getClassName());
        // the route and its arguments go under RouteUtil's hidden keys, both empty: the arguments
        // (none here) overwrite the route, and UCProxyActivity opens the table's one entry
        assertTrue(started.hasExtra(RouteUtil.KEY_TAG));
    }
}
