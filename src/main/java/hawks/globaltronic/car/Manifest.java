package hawks.globaltronic.car;

/**
 * Permission name constants for this package, used to refer to its C2D_MESSAGE permission.
 */
public final class Manifest
        extends
        java.lang.Object {
    public static final class permission {
        /**
         * Value: "hawks.globaltronic.car.permission.C2D_MESSAGE"
         **/
        public static final java.lang.String C2D_MESSAGE = "hawks.globaltronic.car.permission.C2D_MESSAGE";
    }
}
