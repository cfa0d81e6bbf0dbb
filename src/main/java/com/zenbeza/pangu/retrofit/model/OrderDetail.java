/*
 * Full order as read from the server: its number, product, amounts, buyer contact, timestamps,
 * state, pay type and shipping details. Two nested beans hold the product and, for hospital
 * orders, the hospital data. Every value is stored as received, with no parsing or derived fields,
 * so screens format amounts, dates and the remark themselves.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * Amounts are in fen. remark holds "idCard;sex;insuranceNo".
 */
public class OrderDetail {

    private String orderNo;
    private ProductBean product;
    /**
     * price and payMoney are separate amounts, both in fen, and nothing here computes one from the
     * other. For example, 5000 fen shows as 50.00 yuan.
     */
    private int price;
    private int payMoney;
    private String name;
    private String phone;
    /**
     * The field, getter and setter all use the spelling addres. A bean mapper therefore looks for
     * the key addres, not address, and renaming any of them changes which key fills this value.
     */
    private String addres;
    private String createAt;
    /**
     * Timestamps are kept as text and never parsed here, so an order with no payment or use time
     * simply holds whatever text, or null, the reply gave.
     */
    private String payAt;
    private String useAt;
    /**
     * The three values are joined by semicolons. For example, splitting "a;b;c" on ";" gives three
     * parts in the order idCard, sex, insuranceNo. A caller must handle a null remark or fewer
     * than three parts before indexing.
     */
    private String remark;
    private int orderState;
    private int payType;
    /**
     * The shipping carrier name and tracking number are kept as text. Nothing here requires both
     * to be set together.
     */
    private String expressName;
    private String expressNo;
    /**
     * This is null when the reply has no hospital block, so check it before calling its getters.
     */
    private OrderHospitalInfoBean orderHospitalInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public ProductBean getProduct() {
        return product;
    }

    public int getPrice() {
        return price;
    }

    public int getPayMoney() {
        return payMoney;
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

    public String getCreateAt() {
        return createAt;
    }

    public String getPayAt() {
        return payAt;
    }

    public String getUseAt() {
        return useAt;
    }

    public String getRemark() {
        return remark;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getPayType() {
        return payType;
    }

    public String getExpressName() {
        return expressName;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public OrderHospitalInfoBean getOrderHospitalInfo() {
        return orderHospitalInfo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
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

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setPayAt(String payAt) {
        this.payAt = payAt;
    }

    public void setUseAt(String useAt) {
        this.useAt = useAt;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public void setOrderHospitalInfo(OrderHospitalInfoBean orderHospitalInfo) {
        this.orderHospitalInfo = orderHospitalInfo;
    }

    public static class ProductBean {

        private int id;
        private String name;
        private String cover;
        /**
         * type is the only field this ProductBean adds over Order.ProductBean, and it reads as 0
         * when absent.
         */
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

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Present only for hospital orders.
     */
    public static class OrderHospitalInfoBean {

        private String hospitalName;
        private String depName;
        private String hospitalAddress;
        /**
         * reachAt and visitAt are text times stored as received.
         */
        private String reachAt;
        private String visitAt;
        /**
         * visitHospitalName and visitDepName are separate from hospitalName and depName. Nothing
         * here copies one pair into the other, so either pair can be null while the other is set.
         */
        private String visitHospitalName;
        private String visitDepName;

        public String getHospitalName() {
            return hospitalName;
        }

        public String getDepName() {
            return depName;
        }

        public String getHospitalAddress() {
            return hospitalAddress;
        }

        public String getReachAt() {
            return reachAt;
        }

        public String getVisitAt() {
            return visitAt;
        }

        public String getVisitHospitalName() {
            return visitHospitalName;
        }

        public String getVisitDepName() {
            return visitDepName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public void setDepName(String depName) {
            this.depName = depName;
        }

        public void setHospitalAddress(String hospitalAddress) {
            this.hospitalAddress = hospitalAddress;
        }

        public void setReachAt(String reachAt) {
            this.reachAt = reachAt;
        }

        public void setVisitAt(String visitAt) {
            this.visitAt = visitAt;
        }

        public void setVisitHospitalName(String visitHospitalName) {
            this.visitHospitalName = visitHospitalName;
        }

        public void setVisitDepName(String visitDepName) {
            this.visitDepName = visitDepName;
        }
    }
}
