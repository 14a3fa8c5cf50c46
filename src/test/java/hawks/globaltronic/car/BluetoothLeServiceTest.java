/*
 * Tests BluetoothLeService against an alarm played with Robolectric's Bluetooth shadows.
 * alarmChosen marks the alarm as chosen, stores its MAC and turns the adapter on. connect starts
 * the service and picks the GATT that uses the service's own callback. It then adds the fff0
 * service and puts a wrapper callback in front, which records each write and can fail descriptor
 * writes. The tests check the start commands, hands-free signal reports, notification retries, key
 * learning, notification buttons and stopping when the alarm is off.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Base64;

import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The alarm device is played with Robolectric's Bluetooth shadows: a GATT service fff0 with the
 * characteristics fff1 (notify) and fff2 (write).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest extends Servers {
    /**
     * Stored as "mac" in "Preference". WriteKeyToStorage also keys the learned alarm key by this
     * value.
     */
    static final String MAC = "00:11:22:33:AA:BB";
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * GATT callbacks may run on other threads than the test, so the list is synchronized.
     */
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private ServiceController<BluetoothLeService> service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private BluetoothGattCharacteristic notify;
    /**
     * Counts the descriptor writes still to fail. getAndDecrement keeps going below zero
     * afterwards, and those later writes pass with their real status.
     */
    private final AtomicInteger descriptorFailures = new AtomicInteger();

    @Before
    public void alarmChosen() {
        // With "SetAlarm" true the service connects; stopsWhenTheAlarmIsOff sets it false.
        app.getSharedPreferences("grupos", Context.MODE_PRIVATE).edit().putBoolean("SetAlarm", true).commit();
        app.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("mac", MAC).commit();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    }

    @After
    public void stopService() {
        // Destroys the running service so it does not keep reconnecting during later tests.
        if (service != null) service.destroy();
    }

    static byte[] command(int code, byte[] key) {
        return command(code, 0, key);
    }

    /** A command as the alarm takes it: code, value, key and checksum. */
    static byte[] command(int code, int value, byte[] key) {
        byte[] command = {(byte) code, (byte) value, key[0], key[1], key[2], key[3], 0};
        // The last byte makes all seven bytes sum to zero modulo 256. For 0xA1 with a zero key the
        // first six sum to 161, so the last is (byte) -161 = 0x5F, and 161 + 95 = 256.
        command[6] = (byte) -(command[0] + command[1] + command[2] + command[3] + command[4] + command[5]);
        return command;
    }

    /** Starts the service and plays the device until the service has written its first commands. */
    private void connect() throws Exception {
        // Starts the service with flags 0 and start id 1.
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // A service of an earlier test may still reconnect; this one's GATT holds its own callback.
        java.lang.reflect.Field own = BluetoothLeService.class.getDeclaredField("mGattCallback");
        own.setAccessible(true);
        Object ownCallback = own.get(service.get());
        waitFor("a connection attempt", () -> (gatt = shadowOf(device).getBluetoothGatts().stream()
                .filter(g -> shadowOf(g).getGattCallback() == ownCallback).findFirst().orElse(null)) != null);
        BluetoothGattService alarm = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // fff1 carries the client configuration descriptor, which the service must write to turn
        // notifications on.
        notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        alarm.addCharacteristic(notify);
        alarm.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service finds fff0 when it calls discoverServices.
        shadowOf(gatt).addDiscoverableService(alarm);
        // The service's own callback: the wrapper passes every event on to it.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                // While the counter is above zero, the service is told the descriptor write
                // failed, whatever the real status.
                app.onDescriptorWrite(g, descriptor, descriptorFailures.getAndDecrement() > 0 ? BluetoothGatt.GATT_FAILURE : status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // Clones the value, so a later write to the same characteristic cannot change the
                // recorded bytes.
                written.add(characteristic.getValue().clone());
                app.onCharacteristicWrite(g, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                app.onCharacteristicChanged(g, characteristic);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }
        };
        shadowOf(gatt).setGattCallback(callback);
        // Reports the connection through the wrapper, which starts discovery and the start
        // commands.
        shadowOf(gatt).notifyConnection(MAC);
        // With failures planned, the test does its own waiting, since the start commands come only
        // after a new discovery.
        if (descriptorFailures.get() <= 0) waitFor("the start commands", () -> written.size() >= 3);
    }

    /** The device sends a notification on fff1. */
    private void deviceSends(int... values) {
        byte[] value = new byte[values.length];
        for (int i = 0; i < values.length; i++) value[i] = (byte) values[i];
        notify.setValue(value);
        // Delivered on the test thread through the wrapper, as if fff1 had changed.
        callback.onCharacteristicChanged(gatt, notify);
    }

    private boolean wrote(byte[] command) {
        // Streaming a synchronized list needs its lock held by hand.
        synchronized (written) {
            return written.stream().anyMatch(w -> java.util.Arrays.equals(w, command));
        }
    }

    @Test
    public void connectsAndSendsTheStartCommandsThenKeepsAlive() throws Exception {
        connect();
        assertTrue(shadowOf(gatt).isConnected());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notify.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG)).getValue());
        // No key is stored for the MAC yet, so commands carry four zero bytes: first 0xA1, then
        // 0x32, then the single byte 0xFE.
        assertArrayEquals(command(0xA1, new byte[4]), written.get(0));
        assertArrayEquals(command(0x32, new byte[4]), written.get(1));
        assertArrayEquals(new byte[] {(byte) 0xFE}, written.get(2));
        // The service runs in the foreground with a notification.
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
    }

    @Test
    public void handsFreeModeStartsWith33AndSendsTheSignal() throws Exception {
        app.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("handFree", 1).commit();
        connect();
        // With "handFree" set to 1, the second start command is 0x33 instead of 0x32.
        assertArrayEquals(command(0x33, new byte[4]), written.get(1));
        shadowOf(gatt).setRssi(-70);
        // An RSSI of -70 is sent as the value -70 + 20 = -50, stored in the byte as 0xCE.
        waitFor("the signal strength", () -> wrote(command(0x78, -70 + 20, new byte[4])));

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.startCommand(0, 2);
        service.destroy();
        service = null;
        // After a second start and destroy the same lock is released, so the second start must not
        // take another one.
        assertFalse("a second start keeps the one wake lock, released at destroy", lock.isHeld());
    }

    @Test
    public void notificationsAreEnabledOnANewDiscoveryAfterThreeFailedWrites() throws Exception {
        // The first three notification-enabling writes fail.
        descriptorFailures.set(3);
        connect();
        waitFor("three failed descriptor writes", () -> descriptorFailures.get() == 0);
        waitFor("the start commands after a new discovery", () -> {
            // Discovery is delivered again on each check until the service writes its start
            // commands.
            callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            return written.size() >= 3;
        });
    }

    @Test
    public void learningAKeyStoresItHereAndOnTheServer() throws Exception {
        String name = "alarma" + System.nanoTime();
        nhapiData(data(user(name, "b-1", name)));
        // Signs in first so the learned key can be saved on the server for this user.
        signIn(name, "b-1");
        String userId = ParseInstallation.getCurrentInstallation().getParseObject("user").getObjectId();
        connect();

        int[] keyData = ((MainAplication) app).KEY_DATA;
        // Each learned byte is the device's byte plus the matching KEY_DATA entry, wrapped modulo
        // 256 by the cast.
        byte[] key = {(byte) (5 + keyData[0]), (byte) (6 + keyData[1]), (byte) (7 + keyData[2]), (byte) (8 + keyData[3])};
        // A 0x91 notification with value 0 and the four code bytes.
        deviceSends(0x91, 0, 5, 6, 7, 8);
        assertArrayEquals(key, new WriteKeyToStorage(app).readByteArray(MAC));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> BluetoothLeService.CMD_LEARN.equals(i.getAction())));
        // The service arms the alarm with command 0x01 and the newly learned key.
        waitFor("arming with the new key", () -> wrote(command(0x01, key)));
        waitFor("the key on the server", () -> codes(userId).length() == 1);
        assertEquals(Base64.encodeToString(key, Base64.NO_WRAP), codes(userId).getJSONObject(0).getJSONObject("code").getString("base64"));

        byte[] second = {(byte) (9 + keyData[0]), (byte) (10 + keyData[1]), (byte) (11 + keyData[2]), (byte) (12 + keyData[3])};
        // A second learn for the same MAC updates the existing CodeAlarm instead of adding one.
        deviceSends(0x91, 0, 9, 10, 11, 12);
        waitFor("the key updated on the server", () -> Base64.encodeToString(second, Base64.NO_WRAP)
                .equals(codes(userId).getJSONObject(0).getJSONObject("code").getString("base64")));
        assertEquals(1, codes(userId).length());
    }

    /** The CodeAlarm objects in the user's list "codes", with this MAC. */
    private static JSONArray codes(String userId) throws Exception {
        JSONArray users = parseFind("Usuario", new JSONObject().put("objectId", userId));
        // A user without "codes" yields an empty result.
        JSONArray codes = users.getJSONObject(0).optJSONArray("codes");
        JSONArray found = new JSONArray();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONArray code = parseFind("CodeAlarm", new JSONObject().put("objectId", codes.getJSONObject(i).getString("objectId")));
            // Only the CodeAlarm objects for this test's MAC count.
            if (code.getJSONObject(0).getString("mac").equals(MAC)) found.put(code.getJSONObject(0));
        }
        return found;
    }

    @Test
    public void notificationButtonsArmAndDisarm() throws Exception {
        byte[] key = {1, 2, 3, 4};
        new WriteKeyToStorage(app).write(key, MAC);
        connect();
        // The device's 0xFE makes the service show the connected notification with id 1337.
        deviceSends(0xFE);
        Notification connected = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1337);
        assertEquals(app.getString(R.string.connected_to_alarm), shadowOf(connected).getContentText().toString());
        for (int button = 0; button < 2; button++) {
            // Replays the intent stored in each button's PendingIntent through
            // NotificationActionService.
            Intent action = shadowOf(connected.actions[button].actionIntent).getSavedIntent();
            Robolectric.buildIntentService(BluetoothLeService.NotificationActionService.class, action).create().startCommand(0, 1);
            // Button 0 sends command 1 and button 1 sends command 2, each with the stored key. For
            // command 1 the first six bytes sum to 1+0+1+2+3+4 = 11, so the check byte is 0xF5.
            byte[] expected = command(button + 1, key);
            waitFor("command " + (button + 1), () -> wrote(expected));
        }
    }

    @Test
    public void stopsWhenTheAlarmIsOff() {
        app.getSharedPreferences("grupos", Context.MODE_PRIVATE).edit().putBoolean("SetAlarm", false).commit();
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service stops itself before opening any GATT connection.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().isEmpty());
    }
}
