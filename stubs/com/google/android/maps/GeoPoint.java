/*
 * Unlike Maps' GeoPoint, offers no coordinate getters.
 */
package com.google.android.maps;

/**
 * Stand-in for the point class of Google's Maps add-on for Android, which no package registry
 * serves: a position in millionths of a degree.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
