/*
 * Holds the C2D_MESSAGE permission name as a constant so code can refer to it.
 */
package com.veltaza;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.veltaza.permission.C2D_MESSAGE";
    }
}
