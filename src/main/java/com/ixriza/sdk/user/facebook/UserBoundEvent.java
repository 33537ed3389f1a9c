package com.ixriza.sdk.user.facebook;

/** Posted on the EventBus when the logged-in account was bound to a platform, an email or a mobile number. */
public class UserBoundEvent {
}
