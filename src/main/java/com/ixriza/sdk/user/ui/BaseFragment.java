package com.ixriza.sdk.user.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor;
import com.ixriza.sdk.user.base.util.AnalyticsPVName;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Base of the user-center screens: inflates the root view once ({@link #inflateRootView}, by default
 * the screen's {@link #layoutId()}), runs {@link #setup()} the first time the view is created, and
 * follows the soft keyboard (portrait: the window's visible frame; landscape: {@link KeyboardMonitor}).
 */
public abstract class BaseFragment extends Fragment implements Animation.AnimationListener {

    protected View mRootView;

    protected boolean keyboardVisible;

    private boolean initialized;

    private ViewTreeObserver.OnGlobalLayoutListener inputMethodListener;

    private final KeyboardMonitor.IInputMonitor iInputMonitor = isShowing -> {
        keyboardVisible = isShowing;
        keyboardChanged(isShowing);
    };

    public abstract int layoutId();

    public abstract void setup();

    public View inflateRootView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflateRootView(inflater, container);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            setup();
            initialized = true;
        }
    }

    @Override
    public void onDestroyView() {
        if (inputMethodListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(inputMethodListener);
            inputMethodListener = null;
        }
        super.onDestroyView();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isLandscape() {
        return ResourceUtilKt.isLandscape(this);
    }

    /** The page name the screen's page views and clicks are reported under: its {@link AnalyticsPVName}. */
    public String getPageNameForPV() {
        AnalyticsPVName name = getClass().getAnnotation(AnalyticsPVName.class);
        return name != null ? name.pvName() : "";
    }

    public void reportPagePV(boolean isEnter) {
    }

    public KeyboardMonitor.IInputMonitor getIInputMonitor() {
        return iInputMonitor;
    }

    /** Portrait: the keyboard is taken as open while it hides over a quarter of the window. */
    public void observeInputMethodStatus() {
        if (inputMethodListener != null || getActivity() == null) {
            return;
        }
        final View decorView = requireActivity().getWindow().getDecorView();
        inputMethodListener = () -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int height = decorView.getHeight();
            boolean open = height > 0 && height - visible.bottom > height / 4;
            if (open != keyboardVisible) {
                keyboardVisible = open;
                keyboardVisibleChanged(open);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(inputMethodListener);
    }

    /** Landscape keyboard change reported by {@link KeyboardMonitor}. */
    public void keyboardChanged(boolean isOpenKeyboard) {
    }

    /** Portrait keyboard change seen by {@link #observeInputMethodStatus()}. */
    public void keyboardVisibleChanged(boolean isOpenKeyboard) {
    }

    public void tapOutsideEditTextHideKeyBoard(View v) {
        if (keyboardVisible && getActivity() != null) {
            AppUtil.closeInputMethod(requireActivity().getWindow().getDecorView());
        }
    }

    /** Opens the screen of route {@code tag} over this screen's activity ({@link RouteUtil#open}). */
    public void openFragment(String tag) {
        openFragment(tag, null);
    }

    public void openFragment(String tag, @Nullable Bundle extra) {
        if (getActivity() != null) {
            RouteUtil.open(requireActivity(), tag, extra, true);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
