package hawks.globaltronic.car;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

/**
 * Starts the Parse SDK and the image loader, and holds the constants that the alarm service reads.
 */
public class MainAplication extends Application {
    /**
     * Added byte by byte to the code that the alarm sends on CMD_LEARN to make its key.
     */
    public final int[] KEY_DATA = {0x5A, 0x3C, 0x71, 0x2E};
    public final char[] hexArray = "0123456789ABCDEF".toCharArray();

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
