/*
 * Reply bean that holds a low and a high blood pressure value as ints. Each reads as 0 when the
 * reply omits it.
 */
package com.zenbeza.pangu.retrofit.model;

public class BloodPressure {

    private int bloodMin;
    private int bloodMax;

    public int getBloodMin() {
        return bloodMin;
    }

    public int getBloodMax() {
        return bloodMax;
    }

    public void setBloodMin(int bloodMin) {
        this.bloodMin = bloodMin;
    }

    public void setBloodMax(int bloodMax) {
        this.bloodMax = bloodMax;
    }
}
