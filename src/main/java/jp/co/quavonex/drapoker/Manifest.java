package jp.co.quavonex.drapoker;

public final class Manifest {
  
    /**
     * Holds the permission name; the string must match the permission declared for the app.
     */
    public static final class permission {
        /**
         * The permission name for C2D_MESSAGE (push).
         */
        public static final String C2D_MESSAGE ="jp.co.quavonex.drapoker.permission.C2D_MESSAGE";
    }
}
