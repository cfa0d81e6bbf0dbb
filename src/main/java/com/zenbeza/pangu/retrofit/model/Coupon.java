/*
 * Describes one coupon as mutable fields, with times kept as unparsed strings and amounts and
 * codes as ints; the class only stores and returns values.
 */
package com.zenbeza.pangu.retrofit.model;

public class Coupon {

    /**
     * An int reads 0 when never set, so a zero amount can't be told apart from a missing one.
     */
    private int amount;
    private String createAt;
    private int durationType;
    private String endAt;
    private int id;
    private String name;
    private int sill;
    private String startAt;
    private int type;
    private String useAt;
    /**
     * Defaults to false and changes only through setSelect; no other field depends on it.
     */
    private boolean isSelect;

    public int getAmount() {
        return amount;
    }

    public String getCreateAt() {
        return createAt;
    }

    public int getDurationType() {
        return durationType;
    }

    public String getEndAt() {
        return endAt;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSill() {
        return sill;
    }

    public String getStartAt() {
        return startAt;
    }

    public int getType() {
        return type;
    }

    public String getUseAt() {
        return useAt;
    }

    /**
     * The accessors name a bean property called select while the field is isSelect, so code that
     * maps by field name and code that maps by accessor name see different keys.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDurationType(int durationType) {
        this.durationType = durationType;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSill(int sill) {
        this.sill = sill;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUseAt(String useAt) {
        this.useAt = useAt;
    }
}
