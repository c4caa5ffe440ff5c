/*
 * Records in a private preferences file whether an in-app review was requested, and asks the
 * review service to show its flow. Each getInstance makes a new object, but all of them read the
 * same file, so the flag is shared. Callers check isEligible before calling requestReview.
 */
package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import stubs.review.ReviewService;

/**
 * Asks the app store for an in-app review, once per install.
 */
public final class ReviewManager {

    private static final String PREFERENCES = "review";
    private static final String KEY_REQUESTED = "requested";

    private final SharedPreferences preferences;

    private ReviewManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ReviewManager getInstance(Context context) {
        return new ReviewManager(context);
    }

    /**
     * True until a review has been requested.
     */
    public boolean isEligible() {
        return !preferences.getBoolean(KEY_REQUESTED, false);
    }

    public void requestReview(Fragment fragment) {
        // The flag is stored before the launch, so the install counts as asked even when the
        // service shows no flow.
        preferences.edit().putBoolean(KEY_REQUESTED, true).apply();
        boolean shown = ReviewService.launchReviewFlow(fragment.requireActivity());
        Logger.info("review shown: " + shown);
    }
}
