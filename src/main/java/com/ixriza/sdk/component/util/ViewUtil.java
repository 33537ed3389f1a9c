/*
 * Blocks text selection and the copy and paste menus on an EditText: it turns off long clicks and
 * selection, then installs callbacks that refuse to start any action mode.
 */
package com.ixriza.sdk.component.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/** Helpers on views. */
public class ViewUtil {

    /** Stops copying out of and pasting into the field: no long-press selection and no text action menu. */
    public static void disableCopyAndPaste(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        ActionMode.Callback noActions = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here stops the action mode from starting, so no cut, copy or
                // paste menu appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setCustomSelectionActionModeCallback(noActions);
        // The same callback also covers the menu of the insertion handle, which would otherwise
        // offer paste.
        editText.setCustomInsertionActionModeCallback(noActions);
    }
}
