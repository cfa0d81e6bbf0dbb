/*
 * Holds the seven values the WeChat pay call takes, all as strings: app id, partner id, prepay id,
 * package value, nonce, timestamp and signature. Setters store them unchanged, and nothing here
 * builds or checks the signature.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * WeChat pay request parameters.
 */
public class WxPay {

    private String appid;
    private String partnerid;
    private String prepayId;
    /**
     * package is a reserved word in Java, so no field can carry that name.
     */
    private String packageValue;
    private String nonceStr;
    /**
     * A String, not a number, so its digits pass on exactly as they were set.
     */
    private String timeStamp;
    private String paySign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }
}
