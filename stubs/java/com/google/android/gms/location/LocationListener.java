// Stand-in for Play services' location listener (the Play services client is served by no registry
// here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
