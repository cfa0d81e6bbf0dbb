/*
 * Holds the values of one reservation as plain mutable fields, set and read through matching
 * accessor pairs with no validation or derived state.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONAiReservation {

    private String date;
    private int depId;
    private String description;
    private int hospitalId;
    private int orderId;
    /**
     * Unlike the int ids, this boxed id stays null when never set, so callers must check it before
     * unboxing; the int fields read 0 instead.
     */
    private Integer productChildId;

    public String getDate() {
        return date;
    }

    public int getDepId() {
        return depId;
    }

    public String getDescription() {
        return description;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public int getOrderId() {
        return orderId;
    }

    public Integer getProductChildId() {
        return productChildId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDepId(int depId) {
        this.depId = depId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setProductChildId(Integer productChildId) {
        this.productChildId = productChildId;
    }
}
