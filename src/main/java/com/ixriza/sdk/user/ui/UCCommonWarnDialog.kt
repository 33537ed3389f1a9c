/*
 * Shows a warning dialog with an optional title, a content text and one or two buttons. Callers
 * set texts and callbacks through the setters before the dialog is shown. onViewCreated then
 * copies those stored values into the inflated views once, so later setter calls do not change
 * views that already exist. The view lookups are lazy and go through requireView, so they only
 * work once onCreateView has returned a view. onResume resizes the root to a fraction of the
 * screen width each time the dialog resumes.
 */
package com.ixriza.sdk.user.ui

import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.isLandscape

class UCCommonWarnDialog : BaseDialogFragment() {
    /**
     * Each lookup runs on first access and its result is kept; requireView throws if this is
     * reached before the view exists.
     */
    private val contentLazy = lazy { requireView().findViewById<TextView>(R.id.tvContent) }
    private val titleLazy = lazy { requireView().findViewById<TextView>(R.id.tvTitle) }
    private val confirmLazy = lazy { requireView().findViewById<Button>(R.id.btnConfirm) }
    private val cancelLazy = lazy { requireView().findViewById<Button>(R.id.btnCancel) }
    private val rootLazy = lazy { requireView().findViewById<View>(R.id.llRoot) }
    private val driverLazy = lazy { requireView().findViewById<TextView>(R.id.tvDriver) }

    private var content: String? = null
    private var title: String? = null
    /**
     * NO_GRAVITY means no override, so the content keeps the layout's own gravity unless
     * setGravity is called.
     */
    private var gravity = Gravity.NO_GRAVITY
    private var confirmText: String? = null
    private var cancelText: String? = null

    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun setContent(content: String) {
        this.content = content
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setCancelButton(title: String, onCancel: () -> Unit) {
        this.cancelText = title
        this.onCancel = onCancel
    }

    fun setConfirmButton(title: String, onConfirm: () -> Unit) {
        this.confirmText = title
        this.onConfirm = onConfirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uc_common_warn_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        // layoutParams may be null, in which case no size is applied; the width is recomputed on
        // every resume, so the fraction follows the current orientation.
        rootView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        rootView.layoutParams?.width = dialogWidth
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvContent.apply {
            text = content
            if (this@UCCommonWarnDialog.gravity != Gravity.NO_GRAVITY) {
                this.gravity = this@UCCommonWarnDialog.gravity
            }
        }

        tvTitle.apply {
            // A null or empty title hides the title view.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = title
        }

        // for api 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvContent.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }

        // The confirm click only runs the callback and does not dismiss, so the callback must
        // close the dialog if needed.
        btnConfirm.apply {
            text = confirmText
            setOnClickListener {
                onConfirm?.invoke()
            }
        }

        btnCancel.apply {
            // With no cancel text the button is hidden; otherwise its click goes through
            // closeDialog, which dismisses and then calls onCancel.
            if (TextUtils.isEmpty(cancelText)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = cancelText
                setOnClickListener {
                    closeDialog()
                }
            }
        }

        // tvDriver is shown only when both button texts are non-empty.
        tvDriver.visibility =
            if (TextUtils.isEmpty(cancelText) || TextUtils.isEmpty(confirmText)) View.GONE else View.VISIBLE
    }

    /**
     * Allowing state loss lets the dismiss happen even after the host state has been saved;
     * onCancel runs after the dismiss has been requested.
     */
    fun closeDialog() {
        dismissAllowingStateLoss()
        onCancel?.invoke()
    }

    /**
     * For example, a screen 1080 wide in portrait gives (1080 * 0.81).toInt() = 874, and one 2340
     * wide in landscape gives 959.
     */
    private val dialogWidth: Int
        get() {
            val screenWidth = requireActivity().getScreenWidth()
            return if (isLandscape()) {
                (screenWidth * 0.41).toInt()
            } else {
                (screenWidth * 0.81).toInt()
            }
        }

    private val rootView: View by rootLazy

    private val tvContent: TextView by contentLazy

    val tvTitle: TextView by titleLazy

    private val btnConfirm: Button by confirmLazy

    private val btnCancel: Button by cancelLazy

    private val tvDriver: TextView by driverLazy
}
