/*
 * Stand-in for the cocos2d-x engine's bridge into the game's script, which is not here: each line
 * the script would run is logged under the tag Cocos2dxJavascriptJavaBridge.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
