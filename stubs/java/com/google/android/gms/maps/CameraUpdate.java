// Stand-in for Google Maps (Play services), which no registry here serves and which is not
// rebuilt: a plain map that draws no map, runs its callbacks and keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
