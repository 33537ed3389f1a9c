package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/** Base of the SDK's own screens: subclasses build their screen in onCreateActivity. */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity(savedInstanceState);
    }

    public abstract void onCreateActivity(@Nullable Bundle savedInstanceState);
}
