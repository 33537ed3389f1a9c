/*
 * Checks that DetectedActivityComparator orders Play services activity readings by confidence from
 * high to low, breaking ties by the activity type constant from low to high.
 */
package com.ixriza.sdk.user.facebook;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectedActivityComparatorTest {

    @SuppressWarnings("unchecked")
    @Test
    public void sortsByConfidenceDescendingThenTypeAscending() {
        // STILL at 80 comes first. WALKING and ON_FOOT tie at 60, and ON_FOOT's type constant (2)
        // is smaller than WALKING's (7), so ON_FOOT comes next.
        DetectedActivity walking = new DetectedActivity(DetectedActivity.WALKING, 60);
        DetectedActivity still = new DetectedActivity(DetectedActivity.STILL, 80);
        DetectedActivity onFoot = new DetectedActivity(DetectedActivity.ON_FOOT, 60);
        // The input order is walking, still, onFoot, which differs from the expected order in
        // every position, so an unchanged list cannot pass.
        List<DetectedActivity> list = new ArrayList<>(Arrays.asList(walking, still, onFoot));
        list.sort(new DetectedActivityComparator());
        assertEquals(Arrays.asList(still, onFoot, walking), list);
    }
}
