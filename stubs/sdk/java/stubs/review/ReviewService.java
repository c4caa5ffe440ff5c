package stubs.review;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the app store's in-app review service, which is not part of this build (see README,
 * "Stand-ins"). It answers as the store does when it decides not to show its review card: the
 * request is logged and nothing is shown.
 */
public final class ReviewService {

    private ReviewService() {
    }

    /**
     * False: the store showed no review card.
     */
    public static boolean launchReviewFlow(Activity activity) {
        Log.i("ReviewService", "review requested by " + activity.getClass().getSimpleName() + ": not shown");
        return false;
    }
}
