package com.ixriza.sdk.core.widget.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

/**
 * Base of the SDK's own screens: subclasses build their screen in onCreateActivity. When the
 * window draws into a display cutout (notch), the content is kept clear of it, unless the screen
 * says it does that itself (adaptNotchByChild); the cleared area shows getNotchBgColor.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Whether the window draws into the cutout area, so the content must keep clear of it. */
    protected boolean needNotchScreenAdapter;
    /** Whether the window uses the short-edges cutout mode of Meizu devices. */
    protected boolean isMeizuShortEdges;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needNotchScreenAdapter = InnerNotchScreenUtil.isExtendNotchArea(this);
        onCreateActivity(savedInstanceState);
    }

    public abstract void onCreateActivity(@Nullable Bundle savedInstanceState);

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        InnerNotchProperty notch = getNotchProperty();
        if (needNotchScreenAdapter && notch.isNotchScreen() && !adaptNotchByChild()) {
            View content = findViewById(android.R.id.content);
            Rect safe = notch.getSafeInsetRect();
            content.setPadding(safe.left, safe.top, safe.right, safe.bottom);
            content.setBackgroundColor(getNotchBgColor());
        }
    }

    /** The window's cutout; a zero-height one when there is none or it is not known yet. */
    public InnerNotchProperty getNotchProperty() {
        InnerNotchProperty notch = InnerNotchScreenUtil.getNotchProperty(this);
        return notch != null ? notch : new InnerNotchProperty(false, 0, new Rect());
    }

    /** Whether the screen keeps its content clear of the cutout itself. */
    public boolean adaptNotchByChild() {
        return false;
    }

    /** The colour of the area kept clear of the cutout. */
    public int getNotchBgColor() {
        return Color.BLACK;
    }
}
