/*
 * Shows a full-screen guide dialog whose layout is chosen by the caller. showGuide creates the
 * dialog, stores the layout id in its arguments, sets cancelability and an optional dismiss
 * listener, then shows it. onCreateView inflates that layout, setup widens the title and makes a
 * tap anywhere close the dialog and notify the listener. For the settings guide layout only,
 * onViewCreated hides the email and mobile rows when those login types are not integrated.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.getScreenWidth
import kotlin.jvm.JvmStatic

internal class UCCommonGuideDialog : BaseUCFullScreenDialogFragment() {

    // Kept in the arguments, so a dialog the system recreates still knows its layout
    private var layoutResId: Int
        get() = requireArguments().getInt("layoutResId")
        set(value) {
            // The setter replaces the whole arguments bundle, so it must be set before any other
            // argument. The getter uses requireArguments, so reading it before it is set throws
            // IllegalStateException.
            arguments = Bundle().apply { putInt("layoutResId", value) }
        }

    companion object {

        @JvmStatic
        fun showGuide(activity: FragmentActivity, isCancelable: Boolean, layoutResId: Int,
                      dismissListener: GuidDismissListener? = null) {
            val dialog = UCCommonGuideDialog()
            // With isCancelable false, the back key and outside touches do not cancel the dialog.
            dialog.isCancelable = isCancelable
            dialog.layoutResId = layoutResId
            dialog.guidDismissListener = dismissListener
            dialog.show(activity.supportFragmentManager, StringFog.decrypt(""))
        }
    }

    // Views are bound lazily, from the fragment while it has no view yet, otherwise from its view
    private val rlEmail by if (view == null) {
        FindViewLazy<View>(this, R.id.rlEmail)
    } else {
        FindViewLazy<View>(view!!, R.id.rlEmail)
    }
    private val rlMobile by if (view == null) {
        FindViewLazy<View>(this, R.id.rlMobile)
    } else {
        FindViewLazy<View>(view!!, R.id.rlMobile)
    }
    val tvTitle by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvTitle)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvTitle)
    }

    private var guidDismissListener: GuidDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_guide_theme)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The bound views below exist only if the caller's layout has their ids, which is why
        // every use of them is null-safe.
        return inflater.inflate(layoutResId, container, false)
    }

    override fun setup() {
        tvTitle?.layoutParams?.apply {
            // The title is three quarters of the screen width; on a 1080 px wide screen it becomes
            // 810.
            width = (requireActivity().getScreenWidth() * 0.75).toInt()
        }
        view?.setOnClickListener {
            // The listener is called after the dialog is closed, and only from this tap path.
            closeDialog()
            guidDismissListener?.onDismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each row is hidden on its own, so with only email integrated the mobile row goes and the
        // email row stays.
        if (layoutResId == R.layout.uc_common_guide_setting_dialog) {
            if (!LoginTypeMananger.hasEmailIntegrated()) {
                rlEmail?.visibility = View.GONE
            }
            if (!LoginTypeMananger.hasMobileIntegrated()) {
                rlMobile?.visibility = View.GONE
            }
        }
    }

    interface GuidDismissListener {

        fun onDismiss()
    }
}
