/*
 * Plain data record for a configuration entry: identity, name and level, heart and blood value
 * bounds, and the product it belongs to. Each field has a matching getter and setter, which JSON
 * converters such as FastJson use to bind properties by name. Fields a response omits keep Java
 * defaults, 0 for ints and null for strings, so a 0 bound cannot be told apart from a missing one.
 */
package com.zenbeza.pangu.retrofit.model;

public class Config {
    private int id;
    private String name;
    private int level;
    /**
     * Heart bounds come as a low and a high value for the minimum and for the maximum, plus a
     * single heart value; nothing here checks their order.
     */
    private int heartMinLow;
    private int heartMinHigh;
    private int heartMaxLow;
    private int heartMaxHigh;
    private int heart;
    /**
     * These use Min, MinHigh, Max, MaxHigh, so the plain Min and Max take the place the Low names
     * hold in the heart fields.
     */
    private int bloodRelaxtionMin;
    private int bloodRelaxtionMinHigh;
    private int bloodRelaxtionMax;
    private int bloodRelaxtionMaxHigh;
    /**
     * Same four-part layout as the bloodRelaxtion fields; JSON keys must match these spellings
     * exactly to bind.
     */
    private int bloodShrinkMin;
    private int bloodShrinkMinHigh;
    private int bloodShrinkMax;
    private int bloodShrinkMaxHigh;
    /**
     * productId and productName tie the entry to a product; they are set independently, so nothing
     * keeps them consistent.
     */
    private int productId;
    private String remark;
    private String productName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHeartMinLow() {
        return heartMinLow;
    }

    public void setHeartMinLow(int heartMinLow) {
        this.heartMinLow = heartMinLow;
    }

    public int getHeartMinHigh() {
        return heartMinHigh;
    }

    public void setHeartMinHigh(int heartMinHigh) {
        this.heartMinHigh = heartMinHigh;
    }

    public int getHeartMaxLow() {
        return heartMaxLow;
    }

    public void setHeartMaxLow(int heartMaxLow) {
        this.heartMaxLow = heartMaxLow;
    }

    public int getHeartMaxHigh() {
        return heartMaxHigh;
    }

    public void setHeartMaxHigh(int heartMaxHigh) {
        this.heartMaxHigh = heartMaxHigh;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    /**
     * Accessor names keep the field spelling, so the bound JSON property is bloodRelaxtionMin as
     * written.
     */
    public int getBloodRelaxtionMin() {
        return bloodRelaxtionMin;
    }

    public void setBloodRelaxtionMin(int bloodRelaxtionMin) {
        this.bloodRelaxtionMin = bloodRelaxtionMin;
    }

    public int getBloodRelaxtionMinHigh() {
        return bloodRelaxtionMinHigh;
    }

    public void setBloodRelaxtionMinHigh(int bloodRelaxtionMinHigh) {
        this.bloodRelaxtionMinHigh = bloodRelaxtionMinHigh;
    }

    public int getBloodRelaxtionMax() {
        return bloodRelaxtionMax;
    }

    public void setBloodRelaxtionMax(int bloodRelaxtionMax) {
        this.bloodRelaxtionMax = bloodRelaxtionMax;
    }

    public int getBloodRelaxtionMaxHigh() {
        return bloodRelaxtionMaxHigh;
    }

    public void setBloodRelaxtionMaxHigh(int bloodRelaxtionMaxHigh) {
        this.bloodRelaxtionMaxHigh = bloodRelaxtionMaxHigh;
    }

    public int getBloodShrinkMin() {
        return bloodShrinkMin;
    }

    public void setBloodShrinkMin(int bloodShrinkMin) {
        this.bloodShrinkMin = bloodShrinkMin;
    }

    public int getBloodShrinkMinHigh() {
        return bloodShrinkMinHigh;
    }

    public void setBloodShrinkMinHigh(int bloodShrinkMinHigh) {
        this.bloodShrinkMinHigh = bloodShrinkMinHigh;
    }

    public int getBloodShrinkMax() {
        return bloodShrinkMax;
    }

    public void setBloodShrinkMax(int bloodShrinkMax) {
        this.bloodShrinkMax = bloodShrinkMax;
    }

    public int getBloodShrinkMaxHigh() {
        return bloodShrinkMaxHigh;
    }

    public void setBloodShrinkMaxHigh(int bloodShrinkMaxHigh) {
        this.bloodShrinkMaxHigh = bloodShrinkMaxHigh;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * name and productName are separate properties; setting one leaves the other unchanged.
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
