package hawks.globaltronic.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the launcher, SplashActivity, opens Login.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        System.out.println("Login shows: " + ((TextView) login.findViewById(R.id.editTextUsuario)).getHint()
                + ", " + ((TextView) login.findViewById(R.id.editTextClave)).getHint()
                + ", [" + ((TextView) login.findViewById(R.id.buttonIngresar)).getText() + "]");
    }
}
