package hawks.globaltronic.car;

/**
 * Holds the application's cloud-to-device message permission name as a compile-time constant.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Value: "hawks.globaltronic.car.permission.C2D_MESSAGE"
         **/
        public static final String C2D_MESSAGE = "hawks.globaltronic.car.permission.C2D_MESSAGE";
    }
}
