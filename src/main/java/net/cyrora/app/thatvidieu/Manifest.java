/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package net.cyrora.app.thatvidieu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.cyrora.app.thatvidieu.permission.C2D_MESSAGE";
    }
}
