package com.huawei.hms.maps;

import android.location.Location;

/** Stand-in for the Huawei HMS Map Kit {@code LocationSource}: where the map's my-location layer gets its fixes. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
