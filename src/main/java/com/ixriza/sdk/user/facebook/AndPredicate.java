/*
 * Joins two predicates into one that PredicateUtils.testAnd evaluates against each tested object.
 */
package com.ixriza.sdk.user.facebook;

import androidx.core.util.Predicate;

/** Matches when both predicates match (PredicateUtils.and). */
public final class AndPredicate implements Predicate<Object> {

    private final Predicate p1;
    private final Predicate p2;

    /**
     * Both predicates are kept as given; neither is checked for null here.
     */
    public AndPredicate(Predicate p1, Predicate p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public boolean test(Object object) {
        return PredicateUtils.testAnd(p1, p2, object);
    }
}
