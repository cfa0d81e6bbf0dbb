/*
 * Carries up to three contacts, each a name paired with a phone, plus a device id; every value is
 * a plain field read and written through accessors.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONDeviceContact {
    /**
     * These fields are package-private, so code in the same package can read or overwrite them
     * directly without going through the setters.
     */
    String urgentOne;
    String urgentOnePhone;
    String urgentTwo;
    String urgentTwoPhone;
    String urgentThree;
    String urgentThreePhone;
    /**
     * Boxed, so it stays null until set, and unboxing it then throws NullPointerException.
     */
    Integer deviceId;

    public Integer getDeviceId() {
        return deviceId;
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

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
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
