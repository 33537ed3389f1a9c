package com.ixriza.sdk.component.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Fragment helpers. */
public class FragmentUtil {

    /** Closes the fragment: pops its back stack entry, or removes it when it has none. */
    public static void popBack(Fragment fragment) {
        FragmentManager manager = fragment.getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(fragment).commit();
        }
    }
}
