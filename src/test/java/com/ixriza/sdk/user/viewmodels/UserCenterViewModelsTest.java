/*
 * Runs the user center's email, mobile and safe-password jobs through their view models, starting
 * from a set-up GameActivity, and checks the values they publish, what AccountManager holds, and
 * the verify codes AccountBackend keeps. The record helper observes a LiveData forever and
 * collects each value in order, and tests wait for a value to appear or for AccountBackend's code
 * to be used up. The safe-password test builds on a visitor with a bound email, because closing
 * the safe password needs a mailed code. Setup clears any logged-in account so each test starts
 * signed out.
 */
package com.ixriza.sdk.user.viewmodels;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.stub.AccountBackend;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.SilentLoginManager;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult;
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult;
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** The user-center screens' jobs through their view models, from the example game's start. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterViewModelsTest {

    private Activity activity;
    private final String email = "p" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().clearAccount();
    }


    /**
     * observeForever ties the observer to no lifecycle, so every value set afterwards is recorded
     * in order. The observer is never removed, so recording stops only when the LiveData itself is
     * dropped.
     */
    private static <T> List<T> record(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        liveData.observeForever(values::add);
        return values;
    }

    @Test
    public void anEmailAccountRegistersThenLogsInWithTheResetPassword() {
        EmailViewModel viewModel = new EmailViewModel();
        List<Integer> operation = record(viewModel.getEmailOperationResultLiveData());
        List<Integer> codeSent = record(viewModel.getEmailSendVerifyCodeLiveData());
        // a registration that asks for the mailed code sends it
        viewModel.sendVerifyCodeToEmail(activity, email);
        await(() -> codeSent.contains(3));
        // The code mailed by the send above is read from AccountBackend by address and passed in
        // as the registration code.
        viewModel.registerFromEmail(activity, email, "first123", null, "hash", AccountBackend.start().verifyCode(email));
        await(() -> operation.contains(3));
        // The operation live data must publish exactly 1, then 2, then 3, with nothing repeated or
        // skipped.
        assertEquals(List.of(1, 2, 3), operation);
        assertEquals(email, AccountManager.getInstance().getLoginedAccount().getEmail());
        // After the registration succeeds, AccountBackend no longer holds a code for the address,
        // so a code works only once.
        assertNull(AccountBackend.start().verifyCode(email));

        // The earlier send's values are cleared, so the checks below see only this second send,
        // which publishes 2 before it reaches 3.
        codeSent.clear();
        viewModel.sendVerifyCodeToEmail(activity, email);
        await(() -> codeSent.contains(3));
        assertTrue(codeSent.contains(2));
        viewModel.resetEmailPassword(activity, email, "second123", AccountBackend.start().verifyCode(email));
        // The reset has been applied once the code it used is gone from AccountBackend.
        await(() -> AccountBackend.start().verifyCode(email) == null);

        AccountManager.getInstance().clearAccount();
        viewModel.loginFromEmail(activity, email, "first123", "hash");
        // The password from registration must now be refused, with the server's text shown as a
        // toast and no account logged in.
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountManager.getInstance().getLoginedAccount());
        viewModel.loginFromEmail(activity, email, "second123", "hash");
        await(() -> AccountManager.getInstance().getLoginedAccount() != null);
        assertEquals(email, AccountManager.getInstance().getLoginedAccount().getEmail());
        // A successful email login leaves an auto-login session stored for that address.
        assertNotNull(viewModel.getAutoLoginSession(email));
    }

    @Test
    public void aNewPasswordWithoutDigitsIsRefusedBeforeAnyCall() {
        EmailViewModel viewModel = new EmailViewModel();
        List<Integer> operation = record(viewModel.getEmailOperationResultLiveData());
        // "onlyletters" has no digit, so registration is refused locally. A single idle is enough
        // for the check, since no request is started and no operation value is published.
        viewModel.registerFromEmail(activity, email, "onlyletters", null, "hash", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(operation.isEmpty());
        assertNull(AccountManager.getInstance().getLoginedAccount());
    }

    @Test
    public void theSafePasswordIsSetCheckedAndTurnedOffWithTheMailedCode() {
        AtomicReference<Object> login = new AtomicReference<>();
        SilentLoginManager.getInstance().visitorRegister(activity, new OnUserApiCallbackListener() {
            @Override
            public void onSuccess(IxriZaUserInfo userInfo) {
                login.set(userInfo);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                login.set(errorMsg);
            }
        });
        await(() -> login.get() != null);
        EmailViewModel emailViewModel = new EmailViewModel();
        List<Boolean> bound = record(emailViewModel.getEmailBindLiveData());
        // The visitor gets an email bound here, which gives the safe-password close step below an
        // address to mail its code to.
        emailViewModel.bindEmail(activity, email, "first123", null, "hash");
        await(() -> !bound.isEmpty());

        SecurityPasswordViewModel viewModel = new SecurityPasswordViewModel();
        List<SecuritySetPasswordResult> set = record(viewModel.getSetPwdLiveData());
        viewModel.setSecurityPassword(activity, "123456", "123456");
        await(() -> set.stream().anyMatch(SecuritySetPasswordResult::isSuccess));
        assertTrue(SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());

        List<SecurityVerifyPasswordResult> verify = record(viewModel.getVerifyPwdLiveData());
        // A wrong safe password produces a completed verification with no successful result among
        // the recorded values.
        viewModel.verifySecurityPassword(activity, "654321", "test");
        await(() -> verify.stream().anyMatch(SecurityVerifyPasswordResult::isCompleted));
        assertFalse(verify.stream().anyMatch(SecurityVerifyPasswordResult::getVerifySuccess));

        String userId = AccountManager.getInstance().getUserId();
        List<SecurityClosePasswordByEmailResult> close = record(viewModel.getClosePwdByEmailLiveData());
        viewModel.requestSafePassVc(activity, userId, "close", null, null, null);
        // The close request mails a code, and the test waits until AccountBackend holds the
        // safe-password code for this user id before using it.
        await(() -> AccountBackend.start().safePasswordVerifyCode(userId) != null);
        viewModel.closeSecurityPwdByEmail(activity, email, AccountBackend.start().safePasswordVerifyCode(userId));
        await(() -> close.stream().anyMatch(SecurityClosePasswordByEmailResult::isSuccess));
        assertFalse(SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());

        verify.clear();
        viewModel.verifySecurityPassword(activity, "123456", "test");
        // With the safe password turned off, even the right password "123456" comes back as a
        // disabled result rather than a pass or a fail.
        await(() -> verify.stream().anyMatch(SecurityVerifyPasswordResult::isDisabled));
    }

    @Test
    public void aMobileAccountRegistersWithTheTextedCodeAndLogsInAgain() {
        MobileViewModel viewModel = new MobileViewModel();
        // For a non-negative nanoTime the remainder is below 99999999, so the number runs from
        // 600000000 to 699999998. For example, a remainder of 12345678 gives 612345678, which is
        // always nine digits.
        String mobile = String.valueOf(600000000L + (System.nanoTime() % 99999999L));
        // The pattern \d{4} cannot match a nine-digit number, so validation fails before any code
        // is sent.
        assertFalse(viewModel.isMobileValid(activity, "34", mobile, "ES", "\\d{4}"));

        List<Integer> sent = record(viewModel.getMobileSendVerifyCodeLiveData());
        viewModel.sendVerifyCodeToMobile(activity, mobile, "34", "ES", "player", "\\d{9}");
        await(() -> sent.contains(3));
        viewModel.registerWithMobile(activity, "34", mobile, "ES", "first123",
                AccountBackend.start().verifyCode("+34" + mobile), "page");
        await(() -> AccountManager.getInstance().getLoginedAccount() != null);
        String userId = AccountManager.getInstance().getUserId();
        assertEquals(mobile, AccountManager.getInstance().getLoginedAccount().getMobile());

        AccountManager.getInstance().clearAccount();
        // After clearing the account, logging in again with the same number and password must
        // return the same user id as the registration.
        viewModel.loginWithMobile(activity, true, "34", mobile, mobile, "first123", "page");
        await(() -> AccountManager.getInstance().getLoginedAccount() != null);
        assertEquals(userId, AccountManager.getInstance().getUserId());
    }
}
