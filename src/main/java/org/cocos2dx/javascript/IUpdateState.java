package org.cocos2dx.javascript;

/**
 * Outcomes of a stage download, each reported to the script.
 */
public interface IUpdateState {
    void onDownloadSuccess(int code);

    void onDownloadFail();

    void onUnzipFail();
}
