/*
 * Describes one device: its identity, location, creation time and three contacts, each a name
 * paired with a phone. Every field is a String except the int id. The accessors only store and
 * return values, so any parsing or checking falls to callers.
 */
package com.zenbeza.pangu.retrofit.model;

public class DeviceInfo {

    private String brand;
    /**
     * Kept as an unparsed string; no format is enforced.
     */
    private String createAt;
    private String deviceAddress;
    private String deviceNo;
    /**
     * The only primitive field; it reads 0 when never set rather than null.
     */
    private int id;
    private String iocard;
    /**
     * Both lat and lon are stored as strings, so any numeric use must parse them first and handle
     * null or malformed text.
     */
    private String lat;
    private String lon;
    private String model;
    private String name;
    private String type;
    /**
     * The three contact slots are independent fields, and nothing keeps a name and its phone both
     * set or both null; the same six fields also exist in JSONDeviceContact.
     */
    private String urgentOne;
    private String urgentOnePhone;
    private String urgentThree;
    private String urgentThreePhone;
    private String urgentTwo;
    private String urgentTwoPhone;

    public String getBrand() {
        return brand;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getId() {
        return id;
    }

    public String getIocard() {
        return iocard;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrgentOne() {
        return urgentOne;
    }

    public String getUrgentOnePhone() {
        return urgentOnePhone;
    }

    public String getUrgentThree() {
        return urgentThree;
    }

    public String getUrgentThreePhone() {
        return urgentThreePhone;
    }

    public String getUrgentTwo() {
        return urgentTwo;
    }

    public String getUrgentTwoPhone() {
        return urgentTwoPhone;
    }

    /**
     * Setters accept any value, including null or empty strings, and overwrite the old value
     * without checks.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIocard(String iocard) {
        this.iocard = iocard;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrgentOne(String urgentOne) {
        this.urgentOne = urgentOne;
    }

    public void setUrgentOnePhone(String urgentOnePhone) {
        this.urgentOnePhone = urgentOnePhone;
    }

    public void setUrgentThree(String urgentThree) {
        this.urgentThree = urgentThree;
    }

    public void setUrgentThreePhone(String urgentThreePhone) {
        this.urgentThreePhone = urgentThreePhone;
    }

    public void setUrgentTwo(String urgentTwo) {
        this.urgentTwo = urgentTwo;
    }

    public void setUrgentTwoPhone(String urgentTwoPhone) {
        this.urgentTwoPhone = urgentTwoPhone;
    }
}
