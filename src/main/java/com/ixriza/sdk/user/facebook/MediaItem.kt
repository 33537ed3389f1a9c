package com.ixriza.sdk.user.facebook

import android.net.Uri

/** A picture or video in the picker: its content URI, MIME type, and whether it is picked. */
class MediaItem(val uri: Uri, val mimeType: String) {
    var isSelected = false
}
