package com.travel.system.common;

public class BuildConfig {
    // The site's address; the system property travel.server points it elsewhere, such as a test server.
    public final static String BaseServiceUrl = System.getProperty("travel.server", "http://203.0.113.10:8081/");
    public final static String BaseServiceApi = BaseServiceUrl + "api/";
    public static final double Longitude = 106.60003; //经度
    public static final double Latitude = 30.46; //纬度
}
