/*
 * Checks that ReportManager hands an event to every registered instance exactly once, even when
 * one of them throws and another is registered twice. Each instance is a dynamic proxy that
 * records "name eventId" for every reportEvent call, so the shared list shows the order and number
 * of deliveries.
 */
package com.ixriza.sdk.report.base;

import static org.junit.Assert.assertEquals;

import com.ixriza.sdk.entry.IxriZaReport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    /** A report instance that records the events it gets, and throws after recording if told to. */
    private static IReportInstance instance(List<String> got, String name, boolean fails) {
        return (IReportInstance) Proxy.newProxyInstance(IReportInstance.class.getClassLoader(),
                new Class<?>[]{IReportInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // equals and hashCode answer by identity, so a second registration of the
                        // same proxy can be recognised as a duplicate.
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "reportEvent":
                            got.add(name + " " + args[0]);
                            // The call is recorded before throwing, so the list proves the failing
                            // instance was reached.
                            if (fails) throw new IllegalStateException("platform down");
                            return null;
                        default: return null;
                    }
                });
    }

    @Test
    public void eventReachesEachRegisteredInstanceOnceEvenWhenOneFails() {
        List<String> got = new ArrayList<>();
        IReportInstance failing = instance(got, "a", true);
        IReportInstance working = instance(got, "b", false);
        ReportManager.getInstance().registerReportInstance(failing);
        ReportManager.getInstance().registerReportInstance(working);
        // Registering the same instance a second time must not make it receive the event twice.
        ReportManager.getInstance().registerReportInstance(working);

        IxriZaReport.reportEvent("1110001", Collections.singletonMap("result", "0"));

        // b appears after a, so a's exception did not stop delivery, and it appears only once
        // despite being registered twice.
        assertEquals(Arrays.asList("a 1110001", "b 1110001"), got);
    }
}
