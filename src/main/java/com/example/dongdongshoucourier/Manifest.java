/*
 * Holds, as a constant, the name of the permission that GetuiService requires.
 */
package com.example.dongdongshoucourier;

public final class Manifest {
    public static final class permission {
        /**
		 * Permission Required for GetuiService
		 */
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
