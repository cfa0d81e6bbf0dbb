package com.zenbeza.pangu.retrofit.model;

/**
 * type is "1" for a public card and "2" for an enterprise card.
 */
public class Vip {

    private String cardNo;
    private String type;

    public String getCardNo() {
        return cardNo;
    }

    public String getType() {
        return type;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setType(String type) {
        this.type = type;
    }
}
