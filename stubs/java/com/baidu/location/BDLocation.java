package com.baidu.location;

/** Stand-in for Baidu's location SDK (not served): one fix. */
public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** There is no geocoder here, so no address. */
    public String getAddrStr() {
        return null;
    }
}
