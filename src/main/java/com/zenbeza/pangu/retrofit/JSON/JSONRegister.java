/*
 * Registration request holding the phone, the password and the verification code. All three are
 * strings, stored as given and null until set.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONRegister {

    private String phone;
    private String password;
    private String verCode;

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
}
