package hawks.globaltronic.car;

/**
 * GATT attributes that the alarm service uses.
 */
public class SampleGattAttributes {
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
