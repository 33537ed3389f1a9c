/*
 * Joins two predicates into one that PredicateUtils.testOr evaluates against each tested object.
 */
package com.ixriza.sdk.user.facebook;

import androidx.core.util.Predicate;

/** Matches when either predicate matches (PredicateUtils.or). */
public final class OrPredicate implements Predicate<Object> {

    private final Predicate p1;
    private final Predicate p2;

    /**
     * The pair is stored as given, with no null check here.
     */
    public OrPredicate(Predicate p1, Predicate p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public boolean test(Object object) {
        return PredicateUtils.testOr(p1, p2, object);
    }
}
