package com.ixriza.sdk.component.util;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import kotlin.Lazy;

/**
 * Looks a view up by id on first use (a property delegate: {@code val tv by FindViewLazy<TextView>(this, R.id.tv)}).
 * From a fragment the lookup goes through its current view, and is done again when the fragment's view is a new
 * one; from a view it goes through that view. Null while the view is not there.
 */
public class FindViewLazy<T extends View> implements Lazy<T> {

    private final Fragment fragment;
    private final View root;
    private final int id;
    private View lookedUpIn;
    private T view;

    public FindViewLazy(Fragment fragment, @IdRes int id) {
        this.fragment = fragment;
        this.root = null;
        this.id = id;
    }

    public FindViewLazy(View root, @IdRes int id) {
        this.fragment = null;
        this.root = root;
        this.id = id;
    }

    @Override
    public T getValue() {
        View parent = fragment != null ? fragment.getView() : root;
        if (parent == null) {
            return null;
        }
        if (view == null || parent != lookedUpIn) {
            view = parent.findViewById(id);
            lookedUpIn = view == null ? null : parent;
        }
        return view;
    }

    @Override
    public boolean isInitialized() {
        return view != null;
    }
}
