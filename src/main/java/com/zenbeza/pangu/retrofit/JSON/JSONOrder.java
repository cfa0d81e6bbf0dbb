/*
 * Request body for placing an order: which product and address, how many, a remark, the pay type
 * and an optional coupon.
 */
package com.zenbeza.pangu.retrofit.JSON;

/**
 * type is the pay type: 2 Alipay, otherwise WeChat. couponId stays null when no coupon is used.
 */
public class JSONOrder {

    private int productId;
    private int addressId;
    private int count;
    private String remark;
    /**
     * type is primitive, so an order that never calls setType has type 0. By the rule above, 0 is
     * not 2 and so counts as WeChat.
     */
    private int type;
    /**
     * couponId is a boxed Integer so the body can carry null for "no coupon". A primitive int
     * would default to 0 and read like a coupon id.
     */
    private Integer couponId;

    public int getProductId() {
        return productId;
    }

    public int getAddressId() {
        return addressId;
    }

    public int getCount() {
        return count;
    }

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    public Integer getCouponId() {
        return couponId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }
}
