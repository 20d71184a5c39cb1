/*
 * Data holder for a user, a start and end time, a memo, a region, coordinates and a list of file
 * strings. Only latitude and longitude can be read back through getters. The fields keep
 * capitalized names, which Gson uses as JSON keys by default.
 */
package com.travel.system.bean;

import java.util.List;

public class PartnerAddModel {
    private String UserId;
    private String UserName;
    private String StartTime;
    private String EndTime;
    private String Memo;
    private String Region;
    private double Latitude;
    private double Longitude;
    /**
     * Holds whatever the caller passes; nothing in this class derives it from Latitude and
     * Longitude.
     */
    private double LatLongSum;
    private List<String> SortFile;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setLatLongSum(double latLongSum) {
        LatLongSum = latLongSum;
    }

    public void setSortFile(List<String> sortFile) {
        SortFile = sortFile;
    }
}
