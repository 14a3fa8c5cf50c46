package hawks.globaltronic.car;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Keeps the alarm key learned for each device MAC, and reads the hands-free status.
 */
public class WriteKeyToStorage {
    private SharedPreferences preferences;

    public WriteKeyToStorage(Context context) {
        preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

    public void write(byte[] key, String mac) {
        preferences.edit().putString("key" + mac, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
    }

    /**
     * Four zero bytes until a key is learned for that MAC.
     */
    public byte[] readByteArray(String mac) {
        String key = preferences.getString("key" + mac, null);
        return key == null ? new byte[4] : Base64.decode(key, Base64.NO_WRAP);
    }

    public int readHandFreeStatus() {
        return preferences.getInt("handFree", 0);
    }
}
