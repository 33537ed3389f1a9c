package com.ixriza.sdk.user.facebook;

import android.annotation.SuppressLint;

import androidx.core.util.Predicate;

import java.util.Objects;

/**
 * PredicateUtils creates new {@link Predicate} instances that return true,
 * if any, all, or the opposite of another predicate are true.
 *
 * @param <T> the type that the predicate queries
 */
public final class PredicateUtils<T> {

    /**
     * Create a new predicate that will return {@code true}
     * if both of the predicates match.
     *
     * @param p1 a predicate
     * @param p2 another predicate
     */
    @SuppressLint("MissingNullability")
    public static Predicate and(final Predicate p1, @SuppressLint("MissingNullability") final Predicate p2) {
        // Only p2 is checked up front; p1 is passed on as given.
        Objects.requireNonNull(p2);
        return new AndPredicate(p1, p2);
    }

    @SuppressLint("MissingNullability")
    public static Predicate not(final Predicate p1) {
        return new NotPredicate(p1);
    }

    /**
     * Create a new predicate that will return {@code true}
     * if either of the predicates matches.
     *
     * @param p1 a predicate
     * @param p2 another predicate
     */
    @SuppressLint("MissingNullability")
    public static Predicate or(final Predicate p1, @SuppressLint("MissingNullability") final Predicate p2) {
        Objects.requireNonNull(p2);
        return new OrPredicate(p1, p2);
    }

    /**
     * Short-circuits: p2 is evaluated only when p1 returns true.
     */
    public static boolean testAnd(final Predicate p1,
            final Predicate p2,
     final Object object) {
        return p1.test(object) && p2.test(object);
    }

    public static boolean testNot(final Predicate p1, final Object object) {
        return !p1.test(object);
    }

    /**
     * Short-circuits: p2 is evaluated only when p1 returns false.
     */
    public static boolean testOr(final Predicate p1,
            final Predicate p2,
     final Object object) {
        return p1.test(object) || p2.test(object);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> isEqualTo(@SuppressLint("MissingNullability") final Object object) {
        // A null object gets an IsNullPredicate, so EqualsPredicate is never built around null.
        return null == object ? new IsNullPredicate() : new EqualsPredicate(object);
    }

    public static boolean isNullValue(final Object object) {
        return Objects.isNull(object);
    }

    /**
     * object must be non-null because equals is called on it; object2 may be null.
     */
    public static boolean areEqual(final Object object, final Object object2) {
        return object.equals(object2);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> negate(@SuppressLint("MissingNullability") final Predicate<? super T> target) {
        // A null target throws NullPointerException here, before negate is called.
        Objects.requireNonNull(target);
        return (Predicate<T>) target.negate();
    }
}
