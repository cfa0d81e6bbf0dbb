/*
 * Request body that pairs a device id with a minimum and a maximum pressure. All three are
 * primitive ints, so an unset one holds 0.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONBloodPressure {

    private int deviceId;
    private int min;
    private int max;

    public int getDeviceId() {
        return deviceId;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
