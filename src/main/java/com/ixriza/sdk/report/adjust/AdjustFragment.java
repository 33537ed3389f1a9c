package com.ixriza.sdk.report.adjust;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

/**
 * A view-less fragment on the game's activity: a deep link that opened the activity is handed to
 * Adjust for reattribution.
 */
public class AdjustFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getActivity() == null ? null : getActivity().getIntent().getData();
        if (data != null) {
            Adjust.appWillOpenUrl(data, getActivity().getApplicationContext());
        }
    }
}
