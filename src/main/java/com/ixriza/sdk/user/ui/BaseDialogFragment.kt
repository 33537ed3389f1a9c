package com.ixriza.sdk.user.ui

import androidx.fragment.app.DialogFragment

/**
 * Base of the user center's dialogs.
 */
abstract class BaseDialogFragment : DialogFragment()
