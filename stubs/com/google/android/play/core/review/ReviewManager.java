/*
 * Stand-in for Google Play's in-app review ReviewManager, which the registries here don't serve.
 * Play's review dialog is not here: launching the flow logs it under the tag ReviewManager.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<ReviewInfo>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow " + activity.getPackageName());
        return new Task<Void>(null, null);
    }
}
