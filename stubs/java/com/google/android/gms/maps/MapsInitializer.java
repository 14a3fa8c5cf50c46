// Stand-in for Google Maps (Play services), which no registry here serves and which is not
// rebuilt: a plain map that draws no map, runs its callbacks and keeps what it is given.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
