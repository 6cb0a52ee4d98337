/*
 * Writes debug messages to Android's log under the fixed tag LogHelper, through one lazily created
 * shared instance.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "LogHelper";
    private static LogHelper mInstance;

    public static LogHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LogHelper();
        }
        return mInstance;
    }

    public void log(String msg) {
        Log.d(TAG, msg);
    }
}
