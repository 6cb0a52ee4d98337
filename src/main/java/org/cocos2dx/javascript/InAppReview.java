/*
 * Keeps one ReviewManager and the ReviewInfo it yields, so the review flow can be requested early
 * and shown later. initReview must run before launchReview. Until its success listener has stored
 * a ReviewInfo, launchReview returns without doing anything. Both methods reach the activity
 * through AppActivity.app, so AppActivity.onCreate must have run first.
 */
package org.cocos2dx.javascript;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Google Play's in-app review: initReview asks for the review flow ahead of time, launchReview
 * shows it once its ReviewInfo is there.
 */
public class InAppReview {
    private static InAppReview mInstance;
    private ReviewManager mReviewManager;
    private ReviewInfo mReviewInfo;

    public static InAppReview getInstance() {
        if (mInstance == null) {
            mInstance = new InAppReview();
        }
        return mInstance;
    }

    public void initReview(String str) {
        mReviewManager = ReviewManagerFactory.create(AppActivity.app);
        mReviewManager.requestReviewFlow().addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                // Runs only when the request succeeds. On failure mReviewInfo keeps its old value,
                // which is null after a first call.
                mReviewInfo = reviewInfo;
            }
        });
    }

    public void launchReview() {
        if (mReviewInfo == null) {
            return;
        }
        mReviewManager.launchReviewFlow(AppActivity.app, mReviewInfo);
    }
}
