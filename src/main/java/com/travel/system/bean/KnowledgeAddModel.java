/*
 * Carries the fields of one knowledge post as a plain mutable bean: scenery name, the posting
 * user's id and name, a time value, a memo, video and vertical flags, an image count, a publish
 * time string, latitude, longitude, a combined coordinate value and an ordered list of file names.
 * Each private field has one getter and one setter that read or assign it directly, with no
 * checks. Until they are set, values stay at Java defaults (null, 0, 0.0, false).
 */
package com.travel.system.bean;

import java.util.List;

public class KnowledgeAddModel {
    private String SceneryName;

    public String getSceneryName() {
        return SceneryName;
    }

    public void setSceneryName(String sceneryName) {
        SceneryName = sceneryName;
    }

    private String UserId;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    private String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    private int Time;

    public int getTime() {
        return Time;
    }

    public void setTime(int time) {
        Time = time;
    }

    private String Memo;

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    private boolean IsVideo;

    public boolean isVideo() {
        return IsVideo;
    }

    public void setVideo(boolean video) {
        IsVideo = video;
    }

    private boolean IsVertical;

    public boolean isVertical() {
        return IsVertical;
    }

    public void setVertical(boolean vertical) {
        IsVertical = vertical;
    }

    private int ImageCount;

    public int getImageCount() {
        return ImageCount;
    }

    public void setImageCount(int imageCount) {
        ImageCount = imageCount;
    }

    private String PublishTime;

    public String getPublishTime() {
        return PublishTime;
    }

    public void setPublishTime(String publishTime) {
        PublishTime = publishTime;
    }

    private double Latitude;

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    private double Longitude;

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Stored as given: nothing here computes it from Latitude and Longitude, so callers must keep
     * it in step themselves.
     */
    private double LatLongSum;

    public double getLatLongSum() {
        return LatLongSum;
    }

    public void setLatLongSum(double latLongSum) {
        LatLongSum = latLongSum;
    }

    private List<String> SortFile;

    public List<String> getSortFile() {
        return SortFile;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getSortFile; null
     * is accepted.
     */
    public void setSortFile(List<String> sortFile) {
        SortFile = sortFile;
    }
}
