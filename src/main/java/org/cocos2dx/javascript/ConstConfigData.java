package org.cocos2dx.javascript;

public class ConstConfigData {
    // Placeholder: the real Flurry key is not part of this project.
    public static final String FLURRY_KEY = "FLURRY_KEY_PLACEHOLDER";
}
