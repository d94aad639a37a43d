/*
 * A map item that passes point, title and snippet straight to OverlayItem and adds nothing of its
 * own.
 */
package com.norsalor;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * The map item that CustomBalloonOverlayView shows.
 */
public class CustomOverlayItem extends OverlayItem {

	public CustomOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
