/*
 * Holds one order as plain fields: number, a nested ProductBean with the product's id, name and
 * cover, pay amount and type, order state, service and use counts, and two name-and-phone pairs
 * plus addres. Each getter returns its field as stored, and each setter replaces it with no check.
 * A remaining count taken from the two counts can therefore go below zero whenever useCount is
 * larger than serviceCount.
 */
package com.zenbeza.pangu.retrofit.model.entity;

/**
 * A trusteeship order in the list. payMoney is in fen; serviceCount - useCount visits remain.
 */
public class OrderAi {

    private int id;
    private String orderNo;
    /**
     * Null until setProduct is called. getProduct returns this object itself, so changes made
     * through it show here.
     */
    private ProductBean product;
    /**
     * In fen, so 59900 is 599.00 yuan.
     */
    private int payMoney;
    /**
     * An int code; this class maps no code to a name.
     */
    private int payType;
    private int orderState;
    /**
     * With serviceCount 10 and useCount 3, 7 visits remain; with both at 0, none do.
     */
    private int serviceCount;
    private int useCount;
    private String name;
    private String phone;
    private String addres;
    /**
     * A second name and phone beside name and phone, each set on its own; nothing here copies one
     * pair into the other.
     */
    private String contactName;
    private String contactPhone;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public ProductBean getProduct() {
        return product;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public int getPayType() {
        return payType;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public int getUseCount() {
        return useCount;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddres() {
        return addres;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * Carries only the product's id, name and cover, with no price or type.
     */
    public static class ProductBean {

        private int id;
        private String name;
        private String cover;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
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
    }
}
