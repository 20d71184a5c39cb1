package com.baidu.location;

/** Stand-in for Baidu's location SDK (not served). */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
