/*
 * Orders DetectedActivity objects by descending confidence, breaking ties by ascending activity
 * type; both arguments must be non-null DetectedActivity instances.
 */
package com.ixriza.sdk.user.facebook;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.DetectedActivity;

import java.util.Comparator;

public final class DetectedActivityComparator implements Comparator {
  @Override
  public final int compare(Object obj, Object obj2) {
    DetectedActivity detectedActivity = (DetectedActivity) obj;
    DetectedActivity detectedActivity2 = (DetectedActivity) obj2;
    Preconditions.checkNotNull(detectedActivity);
    Preconditions.checkNotNull(detectedActivity2);
    // The arguments are swapped so that higher confidence sorts first: confidences 80 and 60 give
    // a negative result.
    int intValue = Integer.valueOf(detectedActivity2.getConfidence()).compareTo(Integer.valueOf(detectedActivity.getConfidence()));
    if (intValue != 0) {
      return intValue;
    }
    return Integer.valueOf(detectedActivity.getType()).compareTo(Integer.valueOf(detectedActivity2.getType()));
  }
}
