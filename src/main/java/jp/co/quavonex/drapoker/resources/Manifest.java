/*
 * Holds the app's custom C2D_MESSAGE permission name, built from its package, as a constant for
 * code that checks or requests it.
 */
package jp.co.quavonex.drapoker.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.quavonex.drapoker.permission.C2D_MESSAGE";
    }
}
