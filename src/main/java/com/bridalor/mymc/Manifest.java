/*
 * Holds the app's custom permission name strings as constants in a nested permission class.
 */
package com.bridalor.mymc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bridalor.mymc.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.bridalor.mymc.permission.MAPS_RECEIVE";
    }
}
