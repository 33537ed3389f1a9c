package com.ixriza.sdk.media.picker

/** What the player lets the picker read: all media, the items picked in the system dialog, nothing. */
enum class MediaPermission {
    ALLOW_ALL, ALLOW_PARTIAL, DISALLOW
}
