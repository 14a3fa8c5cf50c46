/*
 * Signs in through the Login activity against the local tracking server and checks what a sign-in
 * leaves behind. That covers the session keys in the Usuario preferences, the success or failure
 * toast, and the current Parse installation linked to a Usuario object that carries the user id.
 */
package hawks.globaltronic.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParseInstallation;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Servers {

    @Test
    public void goodCredentialsKeepTheSessionAndLinkTheInstallation() throws Exception {
        // A space in the name and an & in the password must reach the server unchanged for these
        // credentials to match.
        nhapiData(data(user("ana maria", "clave&1", "5001")));
        Login login = signIn("ana maria", "clave&1");
        assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

        SharedPreferences session = login.getSharedPreferences("Usuario", Context.MODE_PRIVATE);
        assertEquals("ana maria", session.getString("usuario", null));
        assertEquals("clave&1", session.getString("clave", null));
        assertEquals("5001", session.getString("userid", null));
        assertNotNull(session.getString("logintoken", null));
        // expiretime is kept in seconds, so it is compared with the current time divided by 1000,
        // and it must not already lie in the past.
        long expire = Long.parseLong(session.getString("expiretime", "0"));
        assertFalse(expire < System.currentTimeMillis() / 1000);

        ParseInstallation current = ParseInstallation.getCurrentInstallation();
        ParseObject user = current.getParseObject("user");
        JSONArray saved = parseFind("_Installation", new JSONObject().put("installationId", current.getInstallationId()));
        // The installation's user pointer must also be saved on the server, not only held locally.
        assertEquals(user.getObjectId(), saved.getJSONObject(0).getJSONObject("user").getString("objectId"));
        JSONArray usuarios = parseFind("Usuario", new JSONObject().put("objectId", user.getObjectId()));
        assertEquals("5001", usuarios.getJSONObject(0).getString("userid"));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStoresNothing() throws Exception {
        nhapiData(data(user("luis", "secreta", "5002")));
        Login login = signIn("luis", "otra");
        assertEquals(login.getString(R.string.login_wrong), ShadowToast.getTextOfLatestToast());
        SharedPreferences session = login.getSharedPreferences("Usuario", Context.MODE_PRIVATE);
        // None of the session keys is written when the password is wrong.
        assertFalse(session.contains("usuario") || session.contains("logintoken") || session.contains("userid"));
    }
}
