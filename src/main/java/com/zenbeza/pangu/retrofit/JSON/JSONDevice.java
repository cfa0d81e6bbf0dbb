/*
 * Request body that names a device by its number plus a free-text remark. Both are strings and
 * stay null until set.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONDevice {

    private String deviceNo;
    private String remark;

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
