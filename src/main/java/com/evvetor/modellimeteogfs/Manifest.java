/*
 * Declares the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.evvetor.modellimeteogfs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.evvetor.modellimeteogfs.permission.C2D_MESSAGE";
    }
}
