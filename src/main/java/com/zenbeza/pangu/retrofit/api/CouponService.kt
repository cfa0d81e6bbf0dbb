/*
 * Declares Retrofit endpoints for coupons, each returning an RxJava Observable of a
 * BaseEntity-wrapped response: a paged list filtered by type, and the coupons for one product.
 */
package com.zenbeza.pangu.retrofit.api

import io.reactivex.Observable
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Coupon
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CouponService {
    @GET("/api/v1/coupon/list")
    fun list(@Query("type") type:Int, @Query("page") page:Int, @Query("limit") limit: Int = HttpConfig.limit, @Query("size") size: Int = 20) : Observable<BaseEntity<List<Coupon>>>

    /**
     * Needed because productId is sent as a form field in the POST body.
     */
    @FormUrlEncoded
    @POST("/api/v1/coupon/product")
    fun productCoupon(@Field("productId") productId: Int) : Observable<BaseEntity<List<Coupon>>>
}
