package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for Google Maps' camera update: computes the new camera from the current one and the view size. */
public final class CameraUpdate {
    interface Target {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }
}
