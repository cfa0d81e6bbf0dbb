/*
 * Models one order with its product and a list of reservations, using three mutable types: the
 * outer order, a nested ProductBean and a nested ReservationListBean. The order holds one
 * ProductBean and a List of ReservationListBean. Each getter returns the stored reference itself,
 * so changes made through a returned product or list show up in the order. Nothing is computed or
 * checked: money and counts are ints, times are strings or untyped Objects, and unset references
 * stay null.
 */
package com.zenbeza.pangu.retrofit.model;

import java.util.List;

public class OrderAiDetail {

    /**
     * The accessor names follow this field name exactly, so a rename must change the field and
     * both accessors together.
     */
    private String addres;
    private String contactName;
    private String contactPhone;
    private int count;
    private String createAt;
    /**
     * Object-typed fields like this take any value with no type check, so readers must test with
     * instanceof before casting; a wrong cast fails at run time with ClassCastException.
     */
    private Object expressAt;
    private Object expressName;
    private Object expressNo;
    private int id;
    private int isComment;
    private String name;
    /**
     * offerMoney, payMoney and price are ints, so they hold only whole numbers and default to 0;
     * nothing here relates them to one another or to count.
     */
    private int offerMoney;
    private Object orderHospitalInfo;
    private String orderNo;
    /**
     * Stored as a raw int; no set of allowed values is enforced here.
     */
    private int orderState;
    private String orderType;
    private String payAt;
    private int payMoney;
    private int payType;
    private String phone;
    private int price;
    /**
     * Holds a single ProductBean reference that is null until setProduct is called, so
     * getProduct().getName() throws before then.
     */
    private ProductBean product;
    private Object remark;
    /**
     * It can be null or empty, and code that loops over it must handle both cases.
     */
    private List<ReservationListBean> reservationList;
    /**
     * Nothing here ties serviceCount, total, useCount and count together, so a caller wanting
     * remaining uses must compute it and guard against negatives; for example, serviceCount 3 and
     * useCount 5 give -2.
     */
    private int serviceCount;
    private int sex;
    private int total;
    private Object useAt;
    private int useCount;

    public String getAddres() {
        return addres;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getCount() {
        return count;
    }

    public String getCreateAt() {
        return createAt;
    }

    public Object getExpressAt() {
        return expressAt;
    }

    public Object getExpressName() {
        return expressName;
    }

    public Object getExpressNo() {
        return expressNo;
    }

    public int getId() {
        return id;
    }

    public int getIsComment() {
        return isComment;
    }

    public String getName() {
        return name;
    }

    public int getOfferMoney() {
        return offerMoney;
    }

    public Object getOrderHospitalInfo() {
        return orderHospitalInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPayAt() {
        return payAt;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public int getPayType() {
        return payType;
    }

    public String getPhone() {
        return phone;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns the stored product itself, so setters called on the result change this order's
     * product too.
     */
    public ProductBean getProduct() {
        return product;
    }

    public Object getRemark() {
        return remark;
    }

    /**
     * Returns the live list: adding or removing items through it changes this order, and the
     * result is null if the list was never set.
     */
    public List<ReservationListBean> getReservationList() {
        return reservationList;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public int getSex() {
        return sex;
    }

    public int getTotal() {
        return total;
    }

    public Object getUseAt() {
        return useAt;
    }

    public int getUseCount() {
        return useCount;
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

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setExpressAt(Object expressAt) {
        this.expressAt = expressAt;
    }

    public void setExpressName(Object expressName) {
        this.expressName = expressName;
    }

    public void setExpressNo(Object expressNo) {
        this.expressNo = expressNo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfferMoney(int offerMoney) {
        this.offerMoney = offerMoney;
    }

    public void setOrderHospitalInfo(Object orderHospitalInfo) {
        this.orderHospitalInfo = orderHospitalInfo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPayAt(String payAt) {
        this.payAt = payAt;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Stores the given reference as is, so later changes to that object are seen through
     * getProduct.
     */
    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    /**
     * Keeps the caller's list rather than copying it, so the caller and this order share one list
     * from then on.
     */
    public void setReservationList(List<ReservationListBean> reservationList) {
        this.reservationList = reservationList;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUseAt(Object useAt) {
        this.useAt = useAt;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /**
     * Being a static nested type, it can be built without an outer order; it carries one product's
     * fields and holds no link back to an order.
     */
    public static class ProductBean {

        private int buy;
        private String cover;
        private int discount;
        private int id;
        private String keywords;
        private String name;
        /**
         * Typed Object like the untyped order fields, so reading it as a number needs an
         * instanceof check and a cast.
         */
        private Object orderCount;
        /**
         * originalPrice, price and discount are separate ints that nothing here computes from one
         * another, so price need not equal originalPrice less discount.
         */
        private int originalPrice;
        private String photos;
        private int price;
        private int recommend;
        private String serviceAddress;
        private String serviceHours;
        private String shortContent;
        /**
         * A plain int that setters overwrite; nothing here decrements it or stops it going below
         * 0.
         */
        private int stock;
        private int type;

        public int getBuy() {
            return buy;
        }

        public String getCover() {
            return cover;
        }

        public int getDiscount() {
            return discount;
        }

        public int getId() {
            return id;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getName() {
            return name;
        }

        public Object getOrderCount() {
            return orderCount;
        }

        public int getOriginalPrice() {
            return originalPrice;
        }

        public String getPhotos() {
            return photos;
        }

        public int getPrice() {
            return price;
        }

        public int getRecommend() {
            return recommend;
        }

        public String getServiceAddress() {
            return serviceAddress;
        }

        public String getServiceHours() {
            return serviceHours;
        }

        public String getShortContent() {
            return shortContent;
        }

        public int getStock() {
            return stock;
        }

        public int getType() {
            return type;
        }

        public void setBuy(int buy) {
            this.buy = buy;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrderCount(Object orderCount) {
            this.orderCount = orderCount;
        }

        public void setOriginalPrice(int originalPrice) {
            this.originalPrice = originalPrice;
        }

        public void setPhotos(String photos) {
            this.photos = photos;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setRecommend(int recommend) {
            this.recommend = recommend;
        }

        public void setServiceAddress(String serviceAddress) {
            this.serviceAddress = serviceAddress;
        }

        public void setServiceHours(String serviceHours) {
            this.serviceHours = serviceHours;
        }

        public void setShortContent(String shortContent) {
            this.shortContent = shortContent;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Static nested type for one reservation entry. Each entry carries its own orderId, and
     * nothing checks that id against the order whose list holds the entry.
     */
    public static class ReservationListBean {

        private String createAt;
        /**
         * depId and hospitalId are ints that default to 0, while depName and hospitalName are
         * separate strings that nothing keeps in step with the ids.
         */
        private int depId;
        private String depName;
        private String description;
        private int hospitalId;
        private String hospitalName;
        private int id;
        /**
         * For example, an entry with orderId 7 can sit in the list of an order whose id is 9.
         */
        private int orderId;
        /**
         * processState and the visit fields are Object-typed, so they can be null or any type;
         * check with instanceof before casting.
         */
        private Object processState;
        /**
         * reservationAt and createAt are unparsed strings; comparing or sorting them as times
         * needs parsing first, since string order matches time order only when all values share
         * one fixed-width format.
         */
        private String reservationAt;
        private Object visitAt;
        private Object visitDepId;
        private Object visitHospitalId;

        public String getCreateAt() {
            return createAt;
        }

        public int getDepId() {
            return depId;
        }

        public String getDepName() {
            return depName;
        }

        public String getDescription() {
            return description;
        }

        public int getHospitalId() {
            return hospitalId;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public int getId() {
            return id;
        }

        public int getOrderId() {
            return orderId;
        }

        public Object getProcessState() {
            return processState;
        }

        public String getReservationAt() {
            return reservationAt;
        }

        public Object getVisitAt() {
            return visitAt;
        }

        public Object getVisitDepId() {
            return visitDepId;
        }

        public Object getVisitHospitalId() {
            return visitHospitalId;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }

        public void setDepId(int depId) {
            this.depId = depId;
        }

        public void setDepName(String depName) {
            this.depName = depName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setHospitalId(int hospitalId) {
            this.hospitalId = hospitalId;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public void setProcessState(Object processState) {
            this.processState = processState;
        }

        public void setReservationAt(String reservationAt) {
            this.reservationAt = reservationAt;
        }

        public void setVisitAt(Object visitAt) {
            this.visitAt = visitAt;
        }

        public void setVisitDepId(Object visitDepId) {
            this.visitDepId = visitDepId;
        }

        public void setVisitHospitalId(Object visitHospitalId) {
            this.visitHospitalId = visitHospitalId;
        }
    }
}
