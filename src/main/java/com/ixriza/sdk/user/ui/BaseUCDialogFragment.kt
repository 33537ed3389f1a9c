/*
 * Dialog-style base fragment that inflates a shared dialog layout and blocks touches from reaching
 * views behind it.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixriza.sdk.user.base.R

abstract class BaseUCDialogFragment : BaseUCFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is cached in mRootView, so later onCreateView calls return it instead of
        // inflating again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_common_base_dialog, container, false)
            // Consume touches so they do not reach views underneath the dialog.
            (mRootView as ViewGroup?)?.setOnTouchListener { v, _ ->
                v.performClick()
                // Returning true marks every touch as handled.
                return@setOnTouchListener true
            }
        }
        return mRootView
    }
}
