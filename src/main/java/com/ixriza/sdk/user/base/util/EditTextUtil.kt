/*
 * Wires EditText fields for autofill, for a clear button, for password show and hide, and for
 * initial focus. Every helper accepts null views and does nothing for them, and the autofill
 * helpers run only on API 26 and above, catching and logging any exception. setAutoFill configures
 * a field, and requestAutoFillView can then prompt the system for it.
 */
package com.ixriza.sdk.user.base.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.CheckBox
import android.widget.EditText
import com.ixriza.sdk.component.util.LogUtil

object EditTextUtil {

    /**
     * Asks the autofill service only for a field that is marked important for autofill and is
     * still empty, so text the user has typed is never replaced.
     */
    fun requestAutoFillView(context: Context, view: EditText?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (view == null || !view.isImportantForAutofill) {
                    return
                }
                val text = view.text?.toString()
                if (TextUtils.isEmpty(text)) {
                    val autofillManager = context.getSystemService(AutofillManager::class.java)
                    autofillManager?.requestAutofill(view)
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }

    }

    fun setAutoFill(
        view: EditText?,
        autoFillType: Int,
        autoFillHint: String? = null
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The hint is applied when it is null or non-empty and is skipped only for "". For
                // example, passing "" changes just the importantForAutofill mode.
                if (autoFillHint?.isEmpty() != true) {
                    view?.setAutofillHints(autoFillHint)
                }
                view?.importantForAutofill = autoFillType
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * The click clears the text. That fires DeleteTextWatcher, which then hides deleteView.
     */
    fun registerDeleteListener(editText: EditText?, deleteView: View?) {
        deleteView?.setOnClickListener {
            editText?.setText("")
        }
        editText?.addTextChangedListener(DeleteTextWatcher(deleteView))
    }

    fun togglePwd(view: EditText?, checkBox: CheckBox?) {
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view?.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                view?.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the current text.
            view?.let {
                if (it.text != null) {
                    it.setSelection(it.text.toString().length)
                }
            }
        }
    }

    fun requestFocusNotEmpty(editText: EditText?) {
        // Focus is requested only when the field is null-free and its text is empty or null.
        editText?.text?.toString().let {
            if (it.isNullOrEmpty() && editText != null) {
                editText?.requestFocus()
            }
        }
    }

}
