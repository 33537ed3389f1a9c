/*
 * Checks that checkCmpReady, when getConsentManager is null and isInEU is false, calls its ready
 * callback exactly once before returning and never calls its restrict callback.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxriZaCmpTest {

    @Test
    public void withoutConsentModuleTheGameGoesOnAtOnce() {
        AtomicInteger ready = new AtomicInteger();
        AtomicInteger restrict = new AtomicInteger();
        // The callbacks are Kotlin functions returning Unit, so each Java lambda must return
        // Unit.INSTANCE after counting.
        IxriZaCmp.checkCmpReady(RuntimeEnvironment.getApplication(),
                () -> { ready.incrementAndGet(); return Unit.INSTANCE; },
                () -> { restrict.incrementAndGet(); return Unit.INSTANCE; });
        assertNull(IxriZaCmp.getConsentManager());
        assertFalse(IxriZaCmp.isInEU());
        assertEquals(1, ready.get());
        assertEquals(0, restrict.get());
    }
}
