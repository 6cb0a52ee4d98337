/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the writable path is the running activity's
 * files folder.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    static Activity sActivity;

    public static String getWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
