// Stand-in for Fabric's SDK, which no registry here serves: crash reporting is not rebuilt, so
// starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
