package com.ixriza.sdk.user.facebook;

/**
 * Marks a constructor kept apart from the public one of the same class (it is always passed
 * null); no instance is made.
 */
public final class ConstructorTag {

    private ConstructorTag() {
    }
}
