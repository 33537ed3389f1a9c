package com.ixriza.sdk.cmp.base;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the packaged consent module: the first IConsentManager registered as a service
 * (META-INF/services). With no consent module packaged there is none, and this gives null.
 */
public class ConsentManagerFactory {

    public static IConsentManager<?> getConsentManager() {
        Iterator<IConsentManager> managers = ServiceLoader.load(IConsentManager.class).iterator();
        return managers.hasNext() ? managers.next() : null;
    }
}
