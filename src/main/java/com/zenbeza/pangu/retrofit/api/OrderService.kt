/*
 * Declares the order endpoints for regular orders under HttpConfig.Order paths and ai orders under
 * fixed /api/v1/order/ai paths. It also covers payment, comments, process and reservations. Some
 * requests are declared twice with different response types, because Retrofit picks the converter
 * from the declared return type. A caller therefore chooses between wx and alipay, or wxAi and
 * alipaAi, to match the reply it expects. Lists are paged, with HttpConfig.limit as the default
 * size.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONAiReservation
import com.zenbeza.pangu.retrofit.JSON.JSONOrder
import com.zenbeza.pangu.retrofit.JSON.JSONOrderPay
import com.zenbeza.pangu.retrofit.model.Order
import com.zenbeza.pangu.retrofit.model.OrderAiDetail
import com.zenbeza.pangu.retrofit.model.OrderDetail
import com.zenbeza.pangu.retrofit.model.OrderProcess
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.retrofit.model.entity.OrderAi

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * In list, search comes first with a null default, so callers name page and state, and Retrofit
 * drops a null search from the URL. The ai/info path is used to create an ai order (wxAi,
 * alipaAi), read it (aiDetail) and cancel it (cancelAi). The ai/reservation path both books and
 * cancels. Each of these is told apart only by HTTP method or response type.
 */
interface OrderService {

    //微信支付
    @POST(HttpConfig.Order.info)
    fun wx(@Body jsonOrder: JSONOrder):Observable<BaseEntity<WxPay>>

    //支付宝支付
    @POST(HttpConfig.Order.info)
    fun alipay(@Body jsonOrder: JSONOrder):Observable<BaseEntity<String>>

    //订单使用
    @FormUrlEncoded
    @POST(HttpConfig.Order.use)
    fun use(@Field("id") id:Int):Observable<BaseEntity<String>>

    //订单详情
    @GET(HttpConfig.Order.info)
    fun detail(@Query("id") id: Int):Observable<BaseEntity<OrderDetail>>

    //订单列表
    @GET(HttpConfig.Order.list)
    fun list(@Query("search") search: String? = null,
             @Query("page") page: Int,
             @Query("limit") limit: Int = HttpConfig.limit,//默认20条
             @Query("state") state: Int):Observable<BaseEntity<List<Order>>>

    //订单流程
    @GET(HttpConfig.Order.process)
    fun process(@Query("orderId") orderId: Int):Observable<BaseEntity<OrderProcess>>

    //订单删除
    @DELETE(HttpConfig.Order.del)
    fun delete(@Query("id") id: Int):Observable<BaseEntity<String>>

    //订单评论
    @Multipart
    @POST(HttpConfig.Order.comment)
    fun saveComment(@Part params: List<MultipartBody.Part>):Observable<BaseEntity<String>>

    //患者评论列表
    @GET(HttpConfig.Order.process_family)
    fun processFamily(@Query("familyId") familyId: Int):Observable<BaseEntity<List<OrderProcess>>>

    /**
     * payWx and payAli pay an existing order on one path, like wx and alipay: type 2 answers the
     * Alipay order string, any other type a WxPay.
     */
    @POST("/api/v1/order/pay")
    fun payWx(@Body jsonOrderPay: JSONOrderPay):Observable<BaseEntity<WxPay>>

    @POST("/api/v1/order/pay")
    fun payAli(@Body jsonOrderPay: JSONOrderPay):Observable<BaseEntity<String>>

    //托管订单微信支付
    @POST("/api/v1/order/ai/info")
    fun wxAi(@Body jsonOrder: JSONOrder):Observable<BaseEntity<WxPay>>

    //托管订单支付宝支付
    @POST("/api/v1/order/ai/info")
    fun alipaAi(@Body jsonOrder: JSONOrder):Observable<BaseEntity<String>>

    /**
     * These mirror payWx and payAli on the ai pay path, with the same JSONOrderPay body and the
     * same pair of response types.
     */
    @POST("/api/v1/order/ai/pay")
    fun payWxAi(@Body jsonOrderPay: JSONOrderPay):Observable<BaseEntity<WxPay>>

    @POST("/api/v1/order/ai/pay")
    fun payAliAi(@Body jsonOrderPay: JSONOrderPay):Observable<BaseEntity<String>>

    //取消托管订单
    @DELETE("/api/v1/order/ai/info")
    fun cancelAi(@Query("id") id: Int):Observable<BaseEntity<String>>

    //托管订单列表
    @GET("/api/v1/order/ai/list")
    fun aiList(@Query("search") search: String?,
               @Query("page") page: Int,
               @Query("limit") limit: Int = HttpConfig.limit):Observable<BaseEntity<List<OrderAi>>>

    //托管订单详情
    @GET("/api/v1/order/ai/info")
    fun aiDetail(@Query("id") id: Int):Observable<BaseEntity<OrderAiDetail>>

    //取消预约
    @DELETE("/api/v1/order/ai/reservation")
    fun cancelAiReservation(@Query("id") id: Int):Observable<BaseEntity<String>>

    //预约
    @POST("/api/v1/order/ai/reservation")
    fun aiReservation(@Body jsonAiReservation: JSONAiReservation):Observable<BaseEntity<String>>
}
