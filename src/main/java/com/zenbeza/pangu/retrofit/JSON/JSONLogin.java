/*
 * Login request body of four strings, each null until its setter runs, with plain getters to read
 * them back.
 */
package com.zenbeza.pangu.retrofit.JSON;

/**
 * password is AES-encrypted by the caller.
 */
public class JSONLogin {

    private String phone;
    /**
     * The setter stores the text unchanged, so the value passed in must already be in the form the
     * login expects.
     */
    private String password;
    private String pushId;
    private String deviceName;

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getPushId() {
        return pushId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
