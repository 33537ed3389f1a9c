/*
 * Tests each value through PredicateUtils.isNullValue; it holds no state of its own.
 */
package com.ixriza.sdk.user.facebook;

import androidx.core.util.Predicate;

/** Matches null (PredicateUtils.isEqualTo(null)). */
public final class IsNullPredicate<T> implements Predicate<T> {

    @Override
    public boolean test(T object) {
        return PredicateUtils.isNullValue(object);
    }
}
