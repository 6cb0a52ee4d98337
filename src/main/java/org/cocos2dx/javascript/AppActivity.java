package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android launches. The bridges read it through app, so it is set before anything
 * else, and the installed stage set is restored at start.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        UpdateStageBridge.getInstance().init(this);
        AdsBridge.init(this);
    }
}
