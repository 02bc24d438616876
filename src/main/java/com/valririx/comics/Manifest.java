/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a constant.
 */
package com.valririx.comics;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valririx.comics.permission.C2D_MESSAGE";
    }
}
