/*
 * One reading: a type code, an int value and the creation time as text.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * One reading. type: 1 heart rate, 2 diastolic, 3 systolic, 5 blood oxygen, 6 steps.
 */
public class DeviceData {

    private int type;
    /**
     * data is read according to the type code, for example beats for type 1 or a step count for
     * type 6. As an int, it cannot hold a fraction.
     */
    private int data;
    private String createAt;

    public int getType() {
        return type;
    }

    public int getData() {
        return data;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
