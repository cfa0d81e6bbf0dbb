/*
 * Device as listed by the server: two ids, a name, the device number, a bind flag and the last
 * known position.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * isBind is 1 when the device is bound. lat and lon are the last position as text, empty when unknown.
 */
public class Device {

    /**
     * id and deviceId are separate values, and nothing here keeps them equal. Both read as 0 when
     * absent.
     */
    private int id;
    private int deviceId;
    private String name;
    private String deviceNo;
    /**
     * isBind is primitive, so a reply without it reads as 0, which is the unbound case.
     */
    private int isBind;
    /**
     * lat and lon are kept as strings. A caller must check for the empty case and parse them
     * before using them as a position.
     */
    private String lat;
    private String lon;

    public int getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getIsBind() {
        return isBind;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
