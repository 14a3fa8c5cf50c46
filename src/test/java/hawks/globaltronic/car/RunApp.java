/*
 * Prints each step to standard output instead of asserting. It shows the activity the splash
 * screen started and the login form's hints and button text. After signing in with the first
 * sample user, it shows the toast, the stored session and the installation's linked user.
 */
package hawks.globaltronic.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseInstallation;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, against the servers of stubs/servers.sh: the launcher,
 * SplashActivity, opens Login, which signs in as the sample user of stubs/nhapi/sample-data.json.
 * Run with: bash stubs/servers.sh && mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends Servers {

    @Test
    public void run() throws Exception {
        // The whole sample file becomes the tracking server's data, so the first user in it can
        // sign in.
        JSONObject sample = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/nhapi/sample-data.json")), "UTF-8"));
        nhapiData(sample);
        JSONObject user = sample.getJSONArray("users").getJSONObject(0);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the activity that the splash screen starts instead of opening it,
        // and its intent is then used to build Login.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        System.out.println("Login shows: " + ((TextView) login.findViewById(R.id.editTextUsuario)).getHint()
                + ", " + ((TextView) login.findViewById(R.id.editTextClave)).getHint()
                + ", [" + ((TextView) login.findViewById(R.id.buttonIngresar)).getText() + "]");

        ((EditText) login.findViewById(R.id.editTextUsuario)).setText(user.getString("name"));
        ((EditText) login.findViewById(R.id.editTextClave)).setText(user.getString("password"));
        login.findViewById(R.id.buttonIngresar).performClick();
        // Any toast counts as the answer, whether the sign-in succeeded or failed.
        waitFor("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // The session keys that the sign-in stored, printed as one map.
        SharedPreferences session = login.getSharedPreferences("Usuario", Context.MODE_PRIVATE);
        System.out.println("Session: " + session.getAll());
        System.out.println("Installation's user: " + ParseInstallation.getCurrentInstallation().getParseObject("user").getObjectId());
    }
}
