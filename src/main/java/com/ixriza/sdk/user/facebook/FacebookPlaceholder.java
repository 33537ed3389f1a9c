/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixriza.sdk.user.facebook;

public final class FacebookPlaceholder {}
