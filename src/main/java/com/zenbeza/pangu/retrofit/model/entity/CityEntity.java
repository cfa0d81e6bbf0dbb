/*
 * Holds one city's name and code as two strings, stored and returned unchanged; both read null
 * until set.
 */
package com.zenbeza.pangu.retrofit.model.entity;

public class CityEntity {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
