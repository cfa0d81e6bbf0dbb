/*
 * Holds one order's summary (state, product name, cover, count and total) with a list of step
 * entries, each a title, remark and createAt text. All of it sits in plain fields behind getters
 * and setters. No setter checks or converts its value, so an int never set reads 0, and a String
 * or the list never set reads null.
 */
package com.zenbeza.pangu.retrofit.model;

import java.util.List;

/**
 * The steps of one order; totalMoney is in fen.
 */
public class OrderProcess {

    private int orderState;
    private String productName;
    private String cover;
    private int count;
    /**
     * Whole fen in an int, so 1999 is 19.99 yuan.
     */
    private int totalMoney;
    /**
     * getItems returns this same list object rather than a copy, so a caller that changes it
     * changes this order. It is null until setItems is called.
     */
    private List<ItemsBean> items;

    public int getOrderState() {
        return orderState;
    }

    public String getProductName() {
        return productName;
    }

    public String getCover() {
        return cover;
    }

    public int getCount() {
        return count;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One step. createAt is kept as the text it was set with, and nothing here parses or sorts the
     * steps, so they stay in list order.
     */
    public static class ItemsBean {

        private String title;
        private String remark;
        private String createAt;

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreateAt() {
            return createAt;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }
    }
}
