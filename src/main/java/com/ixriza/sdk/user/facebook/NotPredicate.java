package com.ixriza.sdk.user.facebook;

import androidx.core.util.Predicate;

/** Matches when the given predicate does not (PredicateUtils.not). */
public final class NotPredicate implements Predicate<Object> {

    private final Predicate p1;

    public NotPredicate(Predicate p1) {
        this.p1 = p1;
    }

    @Override
    public boolean test(Object object) {
        return PredicateUtils.testNot(p1, object);
    }
}
