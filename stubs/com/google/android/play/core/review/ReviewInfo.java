/*
 * Stand-in for Google Play's in-app review ReviewInfo, which the registries here don't serve: the
 * token of one review flow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
