package com.norsalor;

/**
 * Holds only the name string of the package's own maps permission.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to receive any map tiles from the Google Maps
         * Android API service
         */
        public static final String MAPS_RECEIVE="com.norsalor.permission.MAPS_RECEIVE";
    }
}
