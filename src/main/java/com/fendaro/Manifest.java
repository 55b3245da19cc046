/*
 * Exposes the app's single custom permission name as a string constant.
 */
package com.fendaro;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.fendaro.permission.MAPS_RECEIVE";
    }
}
