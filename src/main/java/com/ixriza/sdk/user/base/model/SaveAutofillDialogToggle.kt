package com.ixriza.sdk.user.base.model

/**
 * Whether the screen should now offer to save the entered credentials to autofill.
 */
data class SaveAutofillDialogToggle(val isCommit: Boolean)
