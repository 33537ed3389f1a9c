/*
 * Helpers for SDK fragments hosted in a FragmentActivity: closing with an animation, sending back
 * presses and key events to a callback, and watching the fragment lifecycle to toggle the Flutter
 * view. The lifecycle watcher hides the Flutter view through FlutterManager when any fragment
 * other than SdkFlutterFragment resumes, and shows it again when such a fragment stops.
 * Registration state lives in static fields shared by all callers of INSTANCE, and at most one
 * fragment manager is watched at a time.
 */
package com.ixriza.sdk.flutter.core;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.ixriza.sdk.ixriza_sdk_core.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FragmentUtils {

    public static final FragmentUtils INSTANCE = new FragmentUtils();
    /**
     * Set after the first registration and read together with registeredManager to decide whether
     * another activity may be watched.
     */
    private static boolean hasRegistered;
    /**
     * Held weakly so the watched manager can still be garbage collected; the reference starts out
     * empty.
     */
    private static WeakReference<FragmentManager> registeredManager = new WeakReference<>(null);

    private static final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        public void handleOnBackPressed() {

        }
    };
    /**
     * Registered on the watched manager; apart from logging, its only effects are the two
     * visibility calls below.
     */
    private static final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        private final void log(String str) {
        }

        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            Intrinsics.checkNotNullParameter(f, "f");
            Intrinsics.checkNotNullParameter(context, "context");
            super.onFragmentAttached(fm, f, context);
            log("onFragmentAttached:" + f.getClass().getName());
        }

        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            Intrinsics.checkNotNullParameter(f, "f");
            super.onFragmentDestroyed(fm, f);
            log("onFragmentDestroyed:" + f.getClass().getName());
        }

        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            Intrinsics.checkNotNullParameter(f, "f");
            super.onFragmentResumed(fm, f);
            log("onFragmentResumed:" + f.getClass().getName());
            // When any other fragment resumes it covers the Flutter screen, so the view is hidden;
            // a resumed SdkFlutterFragment leaves visibility unchanged.
            if (!(f instanceof SdkFlutterFragment)) {
                FlutterManager.INSTANCE.setVisibility(false);
            }
        }

        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            Intrinsics.checkNotNullParameter(f, "f");
            super.onFragmentStarted(fm, f);
            log("onFragmentStarted:" + f.getClass().getName());
        }

        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            Intrinsics.checkNotNullParameter(f, "f");
            super.onFragmentStopped(fm, f);
            log("onFragmentStopped:" + f.getClass().getName());
            // The counterpart of onFragmentResumed: when a non-Flutter fragment stops, the Flutter
            // view is made visible again.
            if (!(f instanceof SdkFlutterFragment)) {
                FlutterManager.INSTANCE.setVisibility(true);
            }
        }

        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            Intrinsics.checkNotNullParameter(f, "f");
            Intrinsics.checkNotNullParameter(v, "v");
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            log("onFragmentViewCreated:" + f.getClass().getName());
        }
    };

    private FragmentUtils() {
    }

    /**
     * Pops the top back-stack entry, then commits a separate transaction that only sets the enter
     * and exit animations; both go to the activity's support fragment manager.
     */
    public final void finish(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        fragment.requireActivity().getSupportFragmentManager().popBackStack();
        fragment.requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_flt_enter, R.anim.anim_flt_exit).commit();
    }

    public final void handleBack(Fragment fragment, Function0<Unit> func) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(func, "func");
        OnBackPressedDispatcher onBackPressedDispatcher = fragment.requireActivity().getOnBackPressedDispatcher();
        // The fragment must have a view when this is called, because getViewLifecycleOwner throws
        // otherwise.
        LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        // The callback is bound to the view lifecycle, so it is removed when the fragment's view
        // is destroyed. Because it is enabled and added last, it takes precedence over earlier
        // callbacks and consumes every back press while it is active.
        onBackPressedDispatcher.addCallback(viewLifecycleOwner, new OnBackPressedCallback(true) {
            public void handleOnBackPressed() {
                func.invoke();
            }
        });
    }

    /**
     * Only one FragmentActivity is observed at a time; a new one is registered once the previously
     * observed fragment manager has been destroyed. Passing true also covers child fragment
     * managers.
     */
    public final void registerFragmentLifecycle(FragmentActivity fragmentActivity) {
        Intrinsics.checkNotNullParameter(fragmentActivity, "<this>");
        FragmentManager previous = registeredManager.get();
        // Skips registration while a live manager is already watched. Example: activity A is
        // registered, then activity B calls this while A's manager is not destroyed, and B is
        // ignored. Once A's manager is destroyed, or its weak reference has been cleared, B's
        // manager is registered instead.
        if (hasRegistered && previous != null && !previous.isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
        registeredManager = new WeakReference<>(fragmentManager);
        hasRegistered = true;
    }

    /**
     * Gives focus to the fragment's root view so that its key events reach func; does nothing if
     * the view has not been created yet.
     */
    public final void requestFocus(Fragment fragment, final Function2<? super Integer, ? super KeyEvent, Boolean> func) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(func, "func");
        View view = fragment.getView();
        if (view != null) {
            // Making the view clickable and focusable in touch mode lets it take focus even when
            // the device is in touch mode.
            view.setClickable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((view1, code, event) -> {
                Intrinsics.checkNotNullParameter(func, "$func");
                Intrinsics.checkNotNullExpressionValue(event, "event");
                func.invoke(Integer.valueOf(code), event);
                // func sees every key event, but only the release of the back key is reported as
                // handled; a back key-down and all other keys continue to later handling.
                return event.getAction() == KeyEvent.ACTION_UP && code == KeyEvent.KEYCODE_BACK;
            });
        }
    }
}
