/*
 * Empty final class with no members; it cannot be subclassed.
 */
package com.ixriza.sdk.user.facebook;

public final class ReservedMarkerTwo {
}
