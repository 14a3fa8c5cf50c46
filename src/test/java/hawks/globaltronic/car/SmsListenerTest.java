/*
 * Robolectric tests that feed a registered tracker's position SMS through the app's SMS_RECEIVED
 * handling and check what comes out: a package-scoped relay broadcast and a notification. The
 * notification is later replaced by a map version once its AsyncTask download runs. A second test
 * shows that an unknown number, a non-position text or an active app produce no notification. Each
 * test starts from the preferences written by trackerListed, and receive builds a PDU with pdu,
 * broadcasts it and drains the main looper.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SmsListenerTest extends Servers {
    static final String TRACKER = "+584141234567";
    static final String POSITION = "speed:45km/h,course:120,acc:1 pos:10.4806,-66.9036";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void trackerListed() throws Exception {
        // Registers TRACKER as a car named "Hilux roja" and sets active to false; the second test
        // shows that setting it to true suppresses notifications.
        app.getSharedPreferences("Usuario", Context.MODE_PRIVATE).edit()
                .putString("ListCarsSMS", new JSONArray().put(new JSONObject().put("sim_code", TRACKER).put("car_name", "Hilux roja")).toString())
                .putBoolean("active", false).commit();
    }

    /** A GSM SMS-DELIVER PDU from that number, its text in UCS-2. */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        // The address length is the digit count, not the byte count: TRACKER gives 12 digits.
        out.write(digits.length());
        // The type-of-address byte differs for numbers written with a leading plus.
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits are packed two per byte with the second digit in the high nibble, so "58"
            // becomes 0x85. An odd last digit is padded with 0xF in the high nibble, so a final
            // "7" becomes 0xF7.
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] {0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is the UTF-16BE octet count, written as one byte, so a body must
        // stay under 128 characters. POSITION has 50 characters, which gives 100.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    void receive(String from, String body) {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(from, body)}).putExtra("format", "3gpp"));
        // Runs the queued broadcast receivers on the main looper before the caller asserts
        // anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void trackerSmsIsBroadcastAndNotifiedWithItsMap() throws Exception {
        // The map's download waits until the first notification has been read.
        PausedExecutorService download = new PausedExecutorService();
        // Queues the app's AsyncTasks in the paused executor, so they stay idle until runAll.
        ShadowPausedAsyncTask.overrideExecutor(download);
        receive(TRACKER, POSITION);
        // The relay's action is "SMSRecived" followed by the package name.
        Intent relayed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ("SMSRecived" + app.getPackageName()).equals(i.getAction())).findFirst().get();
        assertEquals(POSITION, relayed.getStringExtra("MsgBody"));
        assertEquals(app.getPackageName(), relayed.getPackage());

        Notification first = shadowOf(notifications).getNotification(0);
        assertEquals("Vehículo: Hilux roja", shadowOf(first).getContentTitle().toString());
        String text = shadowOf(first).getContentText().toString();
        // The notification rewrites "45km/h" as "45Km/h" and shows acc:1 as the vehicle_acc_on
        // string.
        assertTrue(text, text.contains("45Km/h") && text.contains(app.getString(R.string.vehicle_acc_on)));

        download.runAll();
        // Waits until notification id 0 has actions, which happens once the map version has
        // replaced the first notification under the same id.
        waitFor("the map notification", () -> shadowOf(notifications).getNotification(0).actions != null);
        Notification map = shadowOf(notifications).getNotification(0);
        assertEquals("Vehículo: Hilux roja", shadowOf(map).getContentTitle().toString());
        assertTrue(shadowOf(map).getBigPicture() != null);
        assertEquals(app.getString(R.string.see_in_map), map.actions[0].title.toString());
        Intent geo = shadowOf(map.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI starts with the coordinates taken from the message's pos: field.
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:10.4806,-66.9036?q="));
    }

    @Test
    public void noNotificationForOtherNumbersOtherTextsOrAnActiveApp() throws Exception {
        // These are the three ignored cases in turn: an unlisted number, a listed number whose
        // text has no position, and the app marked active.
        receive("+584249876543", POSITION);
        receive(TRACKER, "Alarma activada");
        app.getSharedPreferences("Usuario", Context.MODE_PRIVATE).edit().putBoolean("active", true).commit();
        receive(TRACKER, POSITION);
        assertEquals(0, shadowOf(notifications).size());
    }
}
