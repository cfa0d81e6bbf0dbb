/*
 * Per-device alarm settings in one flat bean: a frequency, plus a minimum and a maximum for heart
 * rate, blood oxygen, blood sugar and both blood pressures.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * Alarm ranges of one device. bloodFloor is the diastolic and bloodCeil the systolic pressure.
 */
public class HealthConfig {

    /**
     * deviceId ties these settings to one device and reads as 0 when absent.
     */
    private int deviceId;
    private int frequency;
    /**
     * Each min and max pair is only stored. Nothing here checks that min is not above max, so code
     * that edits one bound has to keep that order itself.
     */
    private int heartMin;
    private int heartMax;
    private int bloodOxygenMin;
    private int bloodOxygenMax;
    /**
     * Blood sugar uses double, unlike the other int bounds, so a value such as 6.1 keeps its
     * fraction. An int field would cut it to 6.
     */
    private double bloodSugarMin;
    private double bloodSugarMax;
    /**
     * A diastolic reading is held against this pair and a systolic one against the bloodCeil pair.
     * For example, 95 lies outside a floor range of 60 to 90 but inside a ceil range of 90 to 140.
     */
    private int bloodFloorMin;
    private int bloodFloorMax;
    private int bloodCeilMin;
    private int bloodCeilMax;

    public int getDeviceId() {
        return deviceId;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getHeartMin() {
        return heartMin;
    }

    public int getHeartMax() {
        return heartMax;
    }

    public int getBloodOxygenMin() {
        return bloodOxygenMin;
    }

    public int getBloodOxygenMax() {
        return bloodOxygenMax;
    }

    public double getBloodSugarMin() {
        return bloodSugarMin;
    }

    public double getBloodSugarMax() {
        return bloodSugarMax;
    }

    public int getBloodFloorMin() {
        return bloodFloorMin;
    }

    public int getBloodFloorMax() {
        return bloodFloorMax;
    }

    public int getBloodCeilMin() {
        return bloodCeilMin;
    }

    public int getBloodCeilMax() {
        return bloodCeilMax;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setHeartMin(int heartMin) {
        this.heartMin = heartMin;
    }

    public void setHeartMax(int heartMax) {
        this.heartMax = heartMax;
    }

    public void setBloodOxygenMin(int bloodOxygenMin) {
        this.bloodOxygenMin = bloodOxygenMin;
    }

    public void setBloodOxygenMax(int bloodOxygenMax) {
        this.bloodOxygenMax = bloodOxygenMax;
    }

    public void setBloodSugarMin(double bloodSugarMin) {
        this.bloodSugarMin = bloodSugarMin;
    }

    public void setBloodSugarMax(double bloodSugarMax) {
        this.bloodSugarMax = bloodSugarMax;
    }

    public void setBloodFloorMin(int bloodFloorMin) {
        this.bloodFloorMin = bloodFloorMin;
    }

    public void setBloodFloorMax(int bloodFloorMax) {
        this.bloodFloorMax = bloodFloorMax;
    }

    public void setBloodCeilMin(int bloodCeilMin) {
        this.bloodCeilMin = bloodCeilMin;
    }

    public void setBloodCeilMax(int bloodCeilMax) {
        this.bloodCeilMax = bloodCeilMax;
    }
}
