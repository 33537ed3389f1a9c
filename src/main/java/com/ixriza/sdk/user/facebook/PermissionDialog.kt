package com.ixriza.sdk.user.facebook

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ixriza.sdk.media.R

/** Tells the player the picker may not read media: to the app's settings, or back. */
class PermissionDialog(context: Context, onSettings: () -> Unit, onBack: () -> Unit) :
    AlertDialog(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert) {

    init {
        setMessage(context.getString(R.string.sdk_media_permission_denied))
        setButton(BUTTON_POSITIVE, context.getString(R.string.sdk_media_permission_settings)) { _, _ -> onSettings() }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.sdk_media_permission_back)) { _, _ -> onBack() }
        setCancelable(false)
    }
}
