/*
 * Address as the server returns it: region codes with their display names, the street line, a
 * combined display text and contact fields. Everything is held in a plain bean with getters and
 * setters and no derived values.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * province, city and area are region codes; the *Text fields are their names and allAddress
 * is the full display text. isDefault is 1 for the default address.
 */
public class Address {

    /**
     * id and isDefault are primitive, so they read as 0 when the reply omits them.
     */
    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    /**
     * These names sit beside the codes and are never looked up from them here. If only a code or
     * only a name is changed, the two can disagree.
     */
    private String provinceText;
    private String cityText;
    private String areaText;
    private String address;
    /**
     * allAddress is stored as received and never rebuilt from the parts. Changing address, or any
     * region field, leaves it showing the old text until it is set as well.
     */
    private String allAddress;
    private int isDefault;
    /**
     * concatName and concatPhone are separate from name and phone. Nothing here copies one pair
     * into the other.
     */
    private String concatName;
    private String concatPhone;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getProvinceText() {
        return provinceText;
    }

    public String getCityText() {
        return cityText;
    }

    public String getAreaText() {
        return areaText;
    }

    public String getAddress() {
        return address;
    }

    public String getAllAddress() {
        return allAddress;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getConcatName() {
        return concatName;
    }

    public String getConcatPhone() {
        return concatPhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setProvinceText(String provinceText) {
        this.provinceText = provinceText;
    }

    public void setCityText(String cityText) {
        this.cityText = cityText;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllAddress(String allAddress) {
        this.allAddress = allAddress;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setConcatName(String concatName) {
        this.concatName = concatName;
    }

    public void setConcatPhone(String concatPhone) {
        this.concatPhone = concatPhone;
    }
}
