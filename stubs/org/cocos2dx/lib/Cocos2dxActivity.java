/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not part of this project: a plain
 * Activity. There is no GL thread here, so runOnGLThread runs the Runnable on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sActivity = this;
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
