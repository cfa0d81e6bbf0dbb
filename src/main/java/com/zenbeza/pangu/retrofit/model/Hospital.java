/*
 * Holds one hospital's id, name and address as plain fields; each getter returns what its setter
 * stored, with no checks or conversion.
 */
package com.zenbeza.pangu.retrofit.model;

public class Hospital {

    private int id;
    private String name;
    private String address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
