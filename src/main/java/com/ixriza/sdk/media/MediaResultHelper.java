package com.ixriza.sdk.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.media.picker.PickerFragment;

import java.lang.reflect.Method;

/**
 * Starts the media picker over an activity and hands its result to the activity's
 * onActivityResult, as if the activity had started it for a result.
 */
public class MediaResultHelper {

    /** The request code the picker answers with. */
    public static final int REQUEST_CODE_PICKER = 68;

    /**
     * Shows the picker (type 0 images, 1 videos, else both) over the activity's content; the
     * player may pick up to maxSelect items.
     */
    public static void showPicker(FragmentActivity activity, int type, boolean multi, int maxSelect) {
        Bundle args = new Bundle();
        args.putInt("PICKER_KEY", type);
        args.putBoolean("MULTI_KEY", multi);
        args.putInt("MAX_SELECT_KEY", maxSelect);
        PickerFragment picker = new PickerFragment();
        picker.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, picker)
                .addToBackStack(null)
                .commit();
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtil.e(String.valueOf(e));
        }
    }
}
