package com.telteno.acceleration;

import android.location.Location;

/**
 * A copy of a GPS fix whose speed reads in the chosen unit: km/h with metric units, mph without.
 */
public class CLocation extends Location {

    private boolean bUseMetricUnits;

    public CLocation(Location location, boolean bUseMetricUnits) {
        super(location);
        this.bUseMetricUnits = bUseMetricUnits;
    }

    public void setUserMetricUnits(boolean bUseMetricUnits) {
        this.bUseMetricUnits = bUseMetricUnits;
    }

    /** The fix's speed, given in m/s, converted to km/h or mph. */
    @Override
    public float getSpeed() {
        if (bUseMetricUnits) {
            return super.getSpeed() * 3.6f;
        }
        return super.getSpeed() * 2.2369363f;
    }
}
