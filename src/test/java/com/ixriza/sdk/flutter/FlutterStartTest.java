package com.ixriza.sdk.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.entry.IxrizaSdkProxy;
import com.ixriza.sdk.flutter.core.OMTSDKCore;
import com.ixriza.sdk.flutter.core.SdkFlutterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import kotlin.Unit;

/** The game activity starts the SDK's Flutter engine once the SDK is ready (once a process). */
@RunWith(RobolectricTestRunner.class)
public class FlutterStartTest {

    @Test
    public void engineStartsOnceTheSdkIsReadyAndItsFragmentShowsInTheGameActivity() {
        int[] ready = new int[1];
        IxrizaSdkProxy.INSTANCE.waitForSdkPrepared(() -> {
            ready[0]++;
            return Unit.INSTANCE;
        });
        assertEquals(0, ready[0]);
        assertNull(FlutterEngineCache.getInstance().get("default_engine_id"));

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(1, ready[0]);
        FlutterEngine engine = FlutterEngineCache.getInstance().get("default_engine_id");
        assertTrue(engine.getDartExecutor().isExecutingDart());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(SdkFlutterFragment.getTAG_FLUTTER_FRAGMENT());
        assertTrue(fragment instanceof SdkFlutterFragment);
        assertFalse(fragment.isHidden());
        assertSame(engine, ((SdkFlutterFragment) fragment).getFlutterEngine());
        // the core plugin, attached to the activity, gave it to the core
        assertSame(activity, OMTSDKCore.getInstance(activity).getActivity());
        // once ready, a new wait runs at once
        IxrizaSdkProxy.INSTANCE.waitForSdkPrepared(() -> {
            ready[0]++;
            return Unit.INSTANCE;
        });
        assertEquals(2, ready[0]);

        // the back key pops Dart's route (the fragment keeps the activity from handling it)
        List<String> navigation = new ArrayList<>();
        engine.getDartExecutor().setDartMethodCallHandler("flutter/navigation", (call, result) -> navigation.add(call.method));
        activity.onBackPressed();
        assertEquals(Collections.singletonList("popRoute"), navigation);
        assertFalse(activity.isFinishing());
    }
}
