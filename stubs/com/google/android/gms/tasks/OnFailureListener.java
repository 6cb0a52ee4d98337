/*
 * Stand-in for Google Play services' OnFailureListener, which the registries here don't serve.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
