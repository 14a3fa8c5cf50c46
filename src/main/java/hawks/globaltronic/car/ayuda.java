/*
 * Shows a full-screen, portrait-only help pager whose adapter depends on the "tipo" extra. Each
 * known value builds a FragmentAdapterAyuda with that type and its own count argument. The bullet
 * indicator is then tinted.
 */
package hawks.globaltronic.car;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.robohorse.pagerbullet.PagerBullet;

import io.fabric.sdk.android.Fabric;

public class ayuda extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ayuda);
        Fabric.with(this, new Crashlytics());
        //SetFragment According to button
        String extra = getIntent().getStringExtra("tipo");
        PagerBullet viewPagerAyuda = findViewById(R.id.viewPagerAyuda);

        // AGPS, GPS and BT pass 18, 12 and 10 as the third argument. Any other value leaves the
        // pager without an adapter.
        if (extra.equals("AGPS"))
            viewPagerAyuda.setAdapter(new FragmentAdapterAyuda(getSupportFragmentManager(),extra,18));

        if (extra.equals("GPS"))
            viewPagerAyuda.setAdapter(new FragmentAdapterAyuda(getSupportFragmentManager(),extra,12));

        if (extra.equals("BT"))
            viewPagerAyuda.setAdapter(new FragmentAdapterAyuda(getSupportFragmentManager(),extra,10));

        // Two hex colours, parsed here, tint the bullet indicator.
        viewPagerAyuda.setIndicatorTintColorScheme(Color.parseColor("#838483"),Color.parseColor("#BFC0BF"));

    }
}
