/*
 * Contact as the server returns it: its id, the owning user id, name, phone, region codes, their
 * display names and a street line. JSONContact carries the same fields except the three *Text
 * names.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * An emergency contact. province, city and area are region codes; the *Text fields are their names.
 */
public class Contact {

    /**
     * Both ids are primitive and read as 0 when the reply omits them.
     */
    private int id;
    private int userId;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    /**
     * The names are stored beside the codes and never derived from them here. A screen that edits
     * a region has to update the code and the name together, or they disagree.
     */
    private String provinceText;
    private String cityText;
    private String areaText;
    /**
     * address holds only the street line. There is no combined field like Address.allAddress, so
     * any full display text has to be built from the *Text fields and address.
     */
    private String address;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
}
