/*
 * Builds the email input box, the verify-code box and the keyboard helper's parent lookup inside a
 * set-up GameActivity and checks what the login cache, the countdown timer and the view tree make
 * them show.
 */
package com.ixriza.sdk.user.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserLoginCacheManager;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitorKtKt;
import com.ixriza.sdk.user.base.model.UserListInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The login screens' input boxes, in the example game's activity. */
@RunWith(RobolectricTestRunner.class)
public class InputBoxesTest {

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Builds a cached login entry. Email accounts carry their address in name, and mobile accounts
     * carry a number in mobile.
     */
    private static UserListInfo account(String id, String name, String mobile) {
        UserListInfo info = new UserListInfo();
        info.userid = id;
        info.name = name;
        info.mobile = mobile;
        return info;
    }

    @Test
    public void theEmailBoxOffersTheNewestEmailAccountOnly() {
        UserLoginCacheManager cache = new UserLoginCacheManager();
        // Two email accounts are added in order, then an account with an empty name and a mobile
        // number. The box should pick id 2, the later email account, and should not offer id 3 at
        // all.
        cache.addUser(account("1", "old@example.com", null));
        cache.addUser(account("2", "new@example.com", null));
        cache.addUser(account("3", "", "5550100"));

        EmailInputView box = new EmailInputView(activity);
        UserListInfo picked = box.selectedLastLoginUserInfo();

        assertEquals("2", picked.userid);
        assertEquals("new@example.com", box.getEmail());
        assertNull(box.findUserInfoById("3"));
    }

    @Test
    public void theCodeBoxCountsDownThenOffersToResend() {
        EmailVerifyCodeView box = new EmailVerifyCodeView(activity);
        TextView button = box.findViewById(R.id.btnCountDown);
        // With a 3-second countdown, idling the main looper for 4 seconds moves past the last
        // tick. At that point the button is enabled again and reads as the resend label.
        box.setCountDownSec(3);

        box.start();
        assertFalse(button.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.sdk_resend_linkbutton), button.getText().toString());
    }

    @Test
    public void aBoxOutsideAnyTitledScreenScrollsItsWholeWindow() {
        // Added straight to the activity's content rather than inside a screen that has a
        // tvContentTitle, so getParentView finds no titled ancestor and must return the window's
        // decor view.
        View box = new EmailInputView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(box);
        assertSame(activity.getWindow().getDecorView(), KeyboardMonitorKtKt.getParentView(box, R.id.tvContentTitle));
    }
}
