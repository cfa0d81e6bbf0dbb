/*
 * Order list item as read from the server: its id, a nested product summary, price, state, comment
 * flag and type code.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * price is in fen. orderState: 1 unused, 2 in use, 3 done. isComment is 0 until commented.
 * orderType is "1" for an appointment and "2" for an emergency call.
 */
public class Order {

    private int id;
    private ProductBean product;
    /**
     * The price is an integer number of fen. For example, 1990 is 19.90 yuan, so divide by 100 for
     * display.
     */
    private int price;
    private int orderState;
    private int isComment;
    /**
     * orderType is a string, so compare it with "1" or "2" using equals, not as a number.
     */
    private String orderType;

    public int getId() {
        return id;
    }

    public ProductBean getProduct() {
        return product;
    }

    public int getPrice() {
        return price;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getIsComment() {
        return isComment;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Minimal product summary for a list row. OrderDetail has its own ProductBean that adds a
     * type, so the two classes are not interchangeable.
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
