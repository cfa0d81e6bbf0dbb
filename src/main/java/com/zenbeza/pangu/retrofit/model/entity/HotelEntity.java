/*
 * Groups one initial with a list of CityEntity objects, as plain fields with a getter and setter
 * each.
 */
package com.zenbeza.pangu.retrofit.model.entity;

import java.util.ArrayList;

/**
 * The cities whose names start with one initial letter.
 */
public class HotelEntity {

    private String initial;
    /**
     * getList returns this ArrayList itself, not a copy, and it is null until setList is called.
     */
    private ArrayList<CityEntity> list;

    public String getInitial() {
        return initial;
    }

    public ArrayList<CityEntity> getList() {
        return list;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setList(ArrayList<CityEntity> list) {
        this.list = list;
    }
}
