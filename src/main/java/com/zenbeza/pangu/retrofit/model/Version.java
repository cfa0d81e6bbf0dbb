package com.zenbeza.pangu.retrofit.model;

/**
 * The newest app build. isForce is 1 when the update cannot be skipped; url is the APK.
 */
public class Version {

    private int versionCode;
    private int isForce;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getUrl() {
        return url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
