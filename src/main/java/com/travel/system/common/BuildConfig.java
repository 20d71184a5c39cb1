package com.travel.system.common;

public class BuildConfig {
    public final static String BaseServiceUrl = "http://203.0.113.10:8081/";
    public final static String BaseServiceApi = "http://203.0.113.10:8081/api/";
    public static final double Longitude = 106.60003; //经度
    public static final double Latitude = 30.46; //纬度
}
