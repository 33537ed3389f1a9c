package com.ixriza.sdk.component.util.notch.model;

import android.graphics.Rect;

/** The screen's notch (display cutout): whether there is one, its height and the safe insets around it. */
public class InnerNotchProperty {

    private final boolean notchScreen;
    private final int notchHeight;
    private final Rect safeInsetRect;

    public InnerNotchProperty(boolean notchScreen, int notchHeight, Rect safeInsetRect) {
        this.notchScreen = notchScreen;
        this.notchHeight = notchHeight;
        this.safeInsetRect = safeInsetRect;
    }

    public boolean isNotchScreen() {
        return notchScreen;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public Rect getSafeInsetRect() {
        return safeInsetRect;
    }
}
