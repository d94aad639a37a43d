/*
 * Takes one snapshot of the device location when constructed. It checks which providers are on and
 * whether either location permission is granted, then reads the last cached location, from GPS
 * first and the network as a fallback. Nothing is requested or listened for, so the getters never
 * change after construction. canGetLocation tells callers whether to offer the settings prompt.
 * The getters return 0 when no cached location exists, even when canGetLocation is true.
 */
package com.norsalor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known fix once, from the GPS provider or else the network one.
 */
public class GPSTracker {

	private final Context mContext;
	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either permission is enough. Without both, the providers are never queried and
		// canGetLocation stays false.
		boolean permitted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if ((isGPSEnabled || isNetworkEnabled) && permitted) {
			canGetLocation = true;
			if (isGPSEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network is consulted only when GPS is off or has nothing cached. With GPS on and
			// holding 54.6, that value is kept over the network's 54.5.
			if (location == null && isNetworkEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * 0 while no fix is known.
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Builds and shows the prompt at once. Settings opens the system location settings screen
	 * through the stored context, and Cancel only dismisses the dialog.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
