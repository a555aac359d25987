/*
 * Holds one permission name as a compile-time string constant.
 */
package com.bravimex.weather3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravimex.weather3.permission.C2D_MESSAGE";
    }
}
