package org.cocos2dx.javascript;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Holds the banner ads' container at the top of the activity. The ads themselves are a service
 * that is not part of this project, so the container stays empty.
 */
public class AdsBridge {
    private static FrameLayout mBannerContainer;

    public static void init(Activity activity) {
        mBannerContainer = new FrameLayout(activity);
        activity.addContentView(mBannerContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Moves the banner container below the notch: height is its top margin in px.
     */
    public static void resetLayoutMargins(final int height) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBannerContainer.getLayoutParams();
                params.topMargin = height;
                mBannerContainer.setLayoutParams(params);
            }
        });
    }
}
