/*
 * Implements EdgeToEdgeImpl with a setUp that leaves the window, the view and both system bar
 * styles untouched.
 */
package androidx.activity

import android.view.View
import android.view.Window

class e : EdgeToEdgeImpl {

    override fun setUp(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsInverted: Boolean,
        navigationBarIsInverted: Boolean
    ) {
        // No system bar setup is applied here.
    }
}
