/*
 * Holds the full detail of one product: the fields Product has plus service hours, service address
 * and an order count. All are plain fields with getters and setters. Nothing is checked or
 * derived, so each value is exactly what was last set.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * price is in fen. orderCount is the number of the user's unused orders of this product.
 */
public class ProductDetail {

    private int id;
    private String name;
    private String cover;
    /**
     * Same unit as Product.price, so the two compare directly.
     */
    private int price;
    private int type;
    /**
     * Free text kept as set; nothing here parses it into times.
     */
    private String serviceHours;
    private String serviceAddress;
    /**
     * Reads 0 both when the user has none and when it was never set, so this class cannot tell
     * those two cases apart.
     */
    private int orderCount;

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

    public String getServiceHours() {
        return serviceHours;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public int getOrderCount() {
        return orderCount;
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

    public void setServiceHours(String serviceHours) {
        this.serviceHours = serviceHours;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
