/*
 * Stand-in for Google Play services' OnSuccessListener, which the registries here don't serve.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
