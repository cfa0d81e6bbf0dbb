/*
 * Pairs a token string with an InfoBean holding the user's id, name, avatar, sex, phone and member
 * flag. Both classes are plain holders with getters and setters. getInfo hands back the same
 * InfoBean object, so changes made through it show in this User.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * The login result: the token sent as the token header, and the user's info.
 */
public class User {

    private String token;
    /**
     * Null until setInfo is called, so getInfo().getName() on a fresh User throws
     * NullPointerException.
     */
    private InfoBean info;

    public String getToken() {
        return token;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * sex is 1 for male and 2 for female; isVip is the text "1" for a member.
     */
    public static class InfoBean {

        private int id;
        private String name;
        private String avatar;
        /**
         * Reads 0 when never set, which is neither 1 nor 2.
         */
        private int sex;
        private String phone;
        /**
         * Held as text, so test it with "1".equals(isVip), which also copes with null; isVip ==
         * "1" compares references, not text.
         */
        private String isVip;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getPhone() {
            return phone;
        }

        public String getIsVip() {
            return isVip;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }
    }
}
