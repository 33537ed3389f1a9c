/*
 * Compares each tested value with one object fixed at construction, the comparison itself done by
 * PredicateUtils.areEqual.
 */
package com.ixriza.sdk.user.facebook;

import androidx.core.util.Predicate;

/** Matches what equals the given non-null object (PredicateUtils.isEqualTo). */
public final class EqualsPredicate<T> implements Predicate<T> {

    private final Object object;

    public EqualsPredicate(Object object) {
        this.object = object;
    }

    @Override
    public boolean test(T other) {
        return PredicateUtils.areEqual(object, other);
    }
}
