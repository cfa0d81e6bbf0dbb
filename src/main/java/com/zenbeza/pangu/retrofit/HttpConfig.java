/*
 * Gathers the HTTP settings the network layer shares: base address, timeout, a count limit, and
 * endpoint paths grouped by resource in nested interfaces. Every field is implicitly public static
 * final, so the literal paths are compile-time constants usable in annotations. Relative paths are
 * resolved against BASE_URL by the Retrofit instance from RetrofitFactory, while the Url group
 * holds full addresses.
 */
package com.zenbeza.pangu.retrofit;

public interface HttpConfig
{
    /**
     * Read once at class initialization from the JVM property pangu.baseUrl, falling back to the
     * default; setting the property later has no effect.
     */
    String BASE_URL = System.getProperty("pangu.baseUrl", "http://api.health-app.example");
    /**
     * Milliseconds: 1000 * 30 = 30 000, applied to the connect, read and write timeouts in
     * RetrofitFactory.
     */
    int HTTP_TIME = 1000 * 30;
    /**
     * A shared count of 20, reachable as HttpConfig.limit.
     */
    int limit = 20;

    /**
     * Paths start with a slash, so Retrofit resolves them against the host root of BASE_URL,
     * dropping any path segment the base address carries.
     */
    interface User
    {
        String login = "/api/v1/login";
        String info = "/api/v1/user/info";
        String qrCode = "/api/v1/user/qrcode";
        String register = "/api/v1/register";
        String forget = "/api/v1/user/forget";
        String updatePwd = "/api/v1/user/updatePassword";
        String shareData = "/api/v1/user/upload/data";
        String avatar = "/api/v1/user/avatar";
        String config = "/api/v1/config/list";
    }

    interface Pub
    {
        String sendCode = "/api/v1/pub/sendCode";
        String faq = "/api/v1/pub/faq";
        String version = "/api/v1/version/new";
    }

    interface Order
    {
        String process_family = "/api/v1/order/process/family";
        String process = "/api/v1/order/process";
        String list = "/api/v1/order/list";
        String info = "/api/v1/order/info";
        String del = "/api/v1/order/del";
        String use = "/api/v1/order/use";
        String comment = "/api/v1/order/comment";
    }

    interface Address
    {
        String list = "/api/v1/address/list";
        String info = "/api/v1/address/info";
        String addressDefault = "/api/v1/address/default";
    }

    interface Contact
    {
        String list = "/api/v1/concat/list";
        String info = "/api/v1/concat/info";
    }

    /**
     * Device readings have a plain data path plus day, week and month variants, each a separate
     * endpoint.
     */
    interface Device
    {
        String list = "/api/v1/device/list";
        String info = "/api/v1/device/info";
        String bind = "/api/v1/device/bind";
        String data = "/api/v1/device/data";
        String dataDay = "/api/v1/device/data/day";
        String dataWeek = "/api/v1/device/data/week";
        String dataMonth = "/api/v1/device/data/month";
        String blood = "/api/v1/device/blood";
        String config = "/api/v1/device/config";
    }

    interface Msg
    {
        /**
         * 消息通知类型
         */
        String type = "/api/v1/msg/type";
        /**
         * 消息通知列表
         */
        String list = "/api/v1/msg/list";
        /**
         * 消息通知详情
         */
        String info = "/api/v1/msg/info";
        /**
         * 消息通知阅读
         */
        String read = "/api/v1/msg/read";
        String fetchMsg = "/api/v1/msg/fetchMsg";
    }

    interface Pathography
    {

        String list = "/api/v1/disease/list";
        String info = "/api/v1/disease/info";
    }

    interface Allgergy
    {
        String list = "/api/v1/allgergy/list";
        String info = "/api/v1/allgergy/info";
        /**
         * 过敏源列表
         */
        String sourceList = "/api/v1/allgergy/source/list";
        /**
         * 过敏源分类
         */
        String type_list = "/api/v1/allgergy/source/type";
    }

    interface Report
    {
        String list = "/api/v1/report/list";
        String info = "/api/v1/report/info";
    }

    /**
     * category_list points at the category root, not under product, though it is grouped here.
     */
    interface Product
    {
        String list = "/api/v1/product/list";
        String info = "/api/v1/product/info";
        String help_list = "/api/v1/product/list/help";
        String comment = "/api/v1/product/comment";
        String detail = "/api/v1/product/detail";
        String category_list = "/api/v1/category/list";
    }

    interface Family
    {
        String list = "/api/v1/family/list";
        String delete = "/api/v1/family/del";
        String add = "/api/v1/family/add";
        String remark = "/api/v1/family/remark";
    }

    interface Problem
    {
        String top = "/api/v1/problem/top";
    }

    /**
     * Unlike the other groups these are full addresses, joined with BASE_URL at class
     * initialization, so they follow the same property override but are not compile-time
     * constants.
     */
    interface Url
    {
        String about = BASE_URL + "/api/v1/company/about";
        String usage = BASE_URL + "/api/v1/company/usage";
        String protocol = BASE_URL + "/api/v1/company/protocol";
    }

    /**
     * Three constants whose ordinals follow declaration order: ORDER_ADD 0, ADD 1, EDIT 2.
     */
    enum ActivityType
    {
        ORDER_ADD,
        ADD,
        EDIT
    }


}
