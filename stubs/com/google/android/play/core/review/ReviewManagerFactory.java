/*
 * Stand-in for Google Play's in-app review ReviewManagerFactory, which the registries here don't
 * serve.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
