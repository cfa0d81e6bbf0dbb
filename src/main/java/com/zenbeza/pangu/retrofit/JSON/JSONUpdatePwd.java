/*
 * Password change request that carries the old and the new password as strings. The class makes no
 * comparison or check of its own.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONUpdatePwd {

    private String oldPass;
    private String newPass;

    public String getOldPass() {
        return oldPass;
    }

    public String getNewPass() {
        return newPass;
    }

    public void setOldPass(String oldPass) {
        this.oldPass = oldPass;
    }

    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }
}
