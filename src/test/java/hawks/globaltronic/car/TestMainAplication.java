package hawks.globaltronic.car;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The application as a device installs it: Android grants the normal permission that Parse's
 * offline queue checks at install, before the application starts; Robolectric leaves it to tests.
 */
public class TestMainAplication extends MainAplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
