/*
 * Resizes the activity's content view when the soft keyboard opens or closes. install attaches a
 * global-layout listener to the first child of android.R.id.content. On each layout pass,
 * updateLayout measures the visible window frame. When more than a quarter of the full height is
 * hidden, it treats the keyboard as open, switches the system UI flags and sends the reduced
 * height through a subject debounced by 260 ms. Otherwise it restores the height at once. It also
 * tracks the mode reported by NavigationModeResolver and hides the keyboard when that mode flips
 * between 1 and 2.
 */
package com.ixriza.sdk.social.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class KeyboardHeightAdjuster {
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private Activity activity;
    /**
     * Last navigation mode seen; only changes between 1 and 2 are acted on in updateLayout.
     */
    private int keyboardState;
    private boolean adjustEnabled = true;
    /**
     * -1 means unset. It is filled once from the status bar height on the first layout where a
     * navigation bar exists and useStatusBarOffset is true.
     */
    private int visibleTopOffset = -1;
    private int spareHeight;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastVisibleHeight;
    private PublishSubject<Integer> heightChanges = PublishSubject.create();
    private boolean immersive;

    private KeyboardHeightAdjuster(final Activity activity, final boolean useStatusBarOffset, boolean isImmersive) {
        this.activity = activity;
        this.immersive = isImmersive;
        keyboardState = getNavigationMode();
        // Keyboard-open heights are applied only after 260 ms with no newer value, on the main
        // thread. The closing path calls setContentHeight directly and skips this delay.
        heightChanges.debounce(260, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                setContentHeight(integer);
            }
        });
        // Assumes the content frame is a FrameLayout with at least one child, and that this child
        // carries FrameLayout.LayoutParams (read below).
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (visibleTopOffset == -1 && hasNavigationBar(activity)) {
                    if (useStatusBarOffset) {
                        visibleTopOffset = InnerNotchScreenUtil.getStatusBarHeight(activity);
                    }
                }
                updateLayout(hasNavigationBar(activity));
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void updateLayout(boolean isNavBarPresent) {
        int currentVisibleHeight = computeVisibleHeight(isNavBarPresent);
        if (currentVisibleHeight != lastVisibleHeight) {
            // With a navigation bar the content view's own height is the reference; without one,
            // the root view's height is.
            int fullHeight = isNavBarPresent ? contentView.getHeight() : contentView.getRootView().getHeight();
            int visibleHeight = fullHeight - currentVisibleHeight;
            int topOffset = visibleTopOffset == -1 ? 0 : visibleTopOffset;
            // Example: fullHeight 2000 and currentVisibleHeight 1200 give 800 hidden, which is
            // more than 500. The content is therefore set to 1200, plus topOffset when a
            // navigation bar exists. With only 300 hidden, the else branch restores the height.
            if (visibleHeight > (fullHeight / 4)) {
                int heightDifference = fullHeight - visibleHeight;
                if (isNavBarPresent) {
                    heightDifference += topOffset;
                }

                applyNonImmersiveFlags();
                heightChanges.onNext(heightDifference);
            } else {
                int newHeight = isNavBarPresent ? currentVisibleHeight + topOffset : fullHeight;
                applyImmersiveFlags();

                setContentHeight(newHeight);
            }
        }

        // A change from mode 1 to 2 re-applies the immersive flags and hides the keyboard; a
        // change from 2 to 1 only hides it.
        if (isNavigationBarRevealed()) {
            keyboardState = 2;
            applyImmersiveFlags();
            hideKeyboard();
        } else if (isNavigationBarDismissed()) {
            keyboardState = 1;
            hideKeyboard();
        }
    }

    private boolean isNavigationBarRevealed() {
        return keyboardState == 1 && getNavigationMode() == 2;
    }

    private boolean isNavigationBarDismissed() {
        return keyboardState == 2 && getNavigationMode() == 1;
    }




    /**
     * Worked out once and cached in navBarPresence. The system resource config_showNavigationBar
     * is read first. The qemu.hw.mainkeys property, read by reflection, overrides it: "1" means no
     * bar and "0" means a bar. Errors are ignored, and the result falls back to false if nothing
     * was found.
     */
    private boolean hasNavigationBar(Activity activity) {
        if (navBarPresence == null) {
            Resources res = activity.getResources();
            int navBarId = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (navBarId > 0) {
                navBarPresence = res.getBoolean(navBarId);
            }

            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

                if ("1".equals(navBarOverride)) {
                    navBarPresence = false;
                } else if ("0".equals(navBarOverride)) {
                    navBarPresence = true;
                }
            } catch (Exception e) {
                // we don't care.
            }

            if (navBarPresence == null) {
                navBarPresence = false;
            }
        }

        return navBarPresence;
    }

    private int getNavigationMode() {
        return NavigationModeResolver.resolve(activity);
    }

    private Boolean navBarPresence;

    /**
     * No reference is returned; the instance is held only by its layout listener and debounce
     * subscription. Each call attaches another adjuster.
     */
    public static void install(Activity activity, boolean useStatusBarOffset, boolean isImmersive) {
        new KeyboardHeightAdjuster(activity, useStatusBarOffset, isImmersive);
    }

    private void setContentHeight(int newHeight) {
        if (contentLayoutParams != null) {
            contentLayoutParams.height = newHeight;
        }
        if (contentView != null) {
            contentView.requestLayout();
        }
        lastVisibleHeight = newHeight;
    }

    private int computeVisibleHeight(boolean isNavBarPresent) {
        if (isNavBarPresent) {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);

            // Clamps the top edge to visibleTopOffset. For example, top 0, offset 60 and bottom
            // 1200 give 1140. While the offset is still -1, this condition is false for any
            // non-negative top.
            if (rect.top < visibleTopOffset) {
                return rect.bottom - visibleTopOffset;
            }

            return rect.bottom - rect.top;
        } else {
            Rect normalCaseRect = new Rect();
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(normalCaseRect);
            int navBarOffset = normalCaseRect.top;

            Rect countedFrame = new Rect();
            contentView.getWindowVisibleDisplayFrame(countedFrame);
            // Adds the decor frame's top inset back onto the content frame's height.
            int countedHeight = (countedFrame.bottom - countedFrame.top) + navBarOffset;
            return countedHeight;
        }
    }

    private void hideKeyboard() {
        if (activity.getWindow() != null) {
            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
        }
    }

    /**
     * Used when the keyboard is judged closed or the navigation mode turns to 2; the flag set
     * depends on the immersive setting.
     */
    private void applyImmersiveFlags() {
        if (activity.getWindow() == null) {
            return;
        }
        if (immersive) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0x1786);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(0x1706);
        }

    }

    private void applyNonImmersiveFlags() {
        if (activity.getWindow() == null) {
            return;
        }
        if (immersive) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0x1584);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(0x1504);
        }
    }
}
