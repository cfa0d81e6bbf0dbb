/*
 * Holds a product's id, name, cover, price and type as plain fields; each setter stores its
 * argument unchanged and each getter returns it.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * price is in fen.
 */
public class Product {

    private int id;
    private String name;
    private String cover;
    /**
     * An int of fen, so 12800 is 128.00 yuan, with no rounding as a float would bring.
     */
    private int price;
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }
}
