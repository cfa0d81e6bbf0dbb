package com.zenbeza.pangu.retrofit.JSON;

/**
 * Pays an existing order; type is the pay type as in JSONOrder.
 */
public class JSONOrderPay {

    private int orderId;
    private int type;

    public int getOrderId() {
        return orderId;
    }

    public int getType() {
        return type;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
