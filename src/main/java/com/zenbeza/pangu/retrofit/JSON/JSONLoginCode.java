/*
 * Groups four string values (a phone, a captcha, a device name and a push id) in package-private
 * fields with accessors and no checks; unset ones stay null.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONLoginCode {
    String phone;
    String captcha;
    String deviceName;
    String pushId;

    public String getCaptcha() {
        return captcha;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPushId() {
        return pushId;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
