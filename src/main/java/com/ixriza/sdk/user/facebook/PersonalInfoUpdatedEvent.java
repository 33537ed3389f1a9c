package com.ixriza.sdk.user.facebook;

/** Posted on the EventBus when the player's personal info was saved on the backend. */
public class PersonalInfoUpdatedEvent {
}
