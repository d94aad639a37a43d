/*
 * Lacks the Maps add-on class's getPoint, getSnippet and marker methods.
 */
package com.google.android.maps;

/**
 * Stand-in for the item class of Google's Maps add-on for Android, which no package registry
 * serves: it keeps the point, title and snippet an item is made from.
 */
public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public String getTitle() {
		return mTitle;
	}
}
