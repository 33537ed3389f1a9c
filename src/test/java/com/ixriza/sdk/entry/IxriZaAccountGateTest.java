/*
 * Walks the SDK through its two start phases and checks the account gate at each step. Account
 * calls throw IllegalStateException before init and still throw after basic init alone. They work
 * once initThirdParty has reported completion through its callback.
 */
package com.ixriza.sdk.entry;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** OneMTSDK's gate: the account calls are refused until initThirdParty has finished. */
@RunWith(RobolectricTestRunner.class)
public class IxriZaAccountGateTest {

    @Test
    public void accountCallsAreRefusedUntilTheSdkIsFullyInitialised() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertThrows(IllegalStateException.class, IxriZaAccount::isAccountBound);

        OneMTSDK.init(activity);
        assertTrue(OneMTSDK.isBasicallyInitialized());
        // Basic init has finished at this point, yet visitor login is still refused.
        assertThrows(IllegalStateException.class, () -> IxriZaAccount.visitorLogin(activity, null));

        AtomicBoolean done = new AtomicBoolean();
        OneMTSDK.initThirdParty(activity, new JSONObject(), () -> done.set(true));
        // initThirdParty completes asynchronously, so the test polls the main looper until its
        // callback sets the flag.
        await(done::get);
        // Once the gate is open, the call returns false for a fresh install instead of throwing.
        assertFalse(IxriZaAccount.isAccountBound());
    }
}
