/*
 * Pairs a BluetoothDevice with an int named rssid; both can be replaced through setters after
 * construction.
 */
package hawks.globaltronic.car;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceLocal {
    private BluetoothDevice bluetoothDevice;
    /**
     * Stored as given, with no range check.
     */
    private int rssid;

    public BluetoothDeviceLocal(BluetoothDevice bluetoothDevice, int rssid) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssid = rssid;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setRssid(int rssid) {
        this.rssid = rssid;
    }

    public int getRssid() {
        return rssid;
    }
}
