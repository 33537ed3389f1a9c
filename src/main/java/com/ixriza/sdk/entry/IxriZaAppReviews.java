/*
 * Runs Play's in-app review in two steps: it requests a review flow and, only once that request
 * succeeds, launches the flow on the activity. The listener gets onFailure with the library's
 * error code, or ERROR_UNKNOWN, when either step fails. It gets onSuccess once the launched flow
 * completes.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ixriza.sdk.callback.reviews.IReviewCompleteListener;

/** Google Play's in-app review for the game's activity. */
public final class IxriZaAppReviews {

    /** The failure code when the review library names none. */
    public static final int ERROR_UNKNOWN = -1;

    private IxriZaAppReviews() {
    }

    public static void showAppReview(Activity activity, IReviewCompleteListener listener) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (!request.isSuccessful()) {
                Exception e = request.getException();
                // Only a ReviewException carries an error code, so any other exception, or a null
                // one, maps to ERROR_UNKNOWN.
                listener.onFailure(e instanceof ReviewException ? ((ReviewException) e).getErrorCode() : ERROR_UNKNOWN);
                return;
            }
            manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(flow -> {
                if (flow.isSuccessful()) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(ERROR_UNKNOWN);
                }
            });
        });
    }
}
