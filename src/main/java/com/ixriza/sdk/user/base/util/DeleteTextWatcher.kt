/*
 * Keeps a delete or clear view in step with a text field, so that the view is visible only while
 * the field holds text.
 */
package com.ixriza.sdk.user.base.util

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

class DeleteTextWatcher
constructor(private val delView: View?) : TextWatcher {

    // Runs after every edit, including a programmatic setText(""), so clearing the field also
    // hides the view. A null view makes this a no-op.
    override fun afterTextChanged(s: Editable) {
        if (TextUtils.isEmpty(s.toString())) {
            delView?.visibility = View.GONE
        } else {
            delView?.visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        //do nothing
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //do nothing
    }

}
