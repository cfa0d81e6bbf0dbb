/*
 * Declares Retrofit calls that page through VIP records and add one by card number, each emitting
 * a BaseEntity-wrapped result as an RxJava Observable.
 */
package com.zenbeza.pangu.retrofit.api

import io.reactivex.Observable
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Vip
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VipService {
    @GET("/api/v1/vip/list")
    fun list(@Query("page") page: Int, @Query("limit") limit: Int = HttpConfig.limit,@Query("size") size: Int = 20) : Observable<BaseEntity<List<Vip>>>

    /**
     * cardNo is placed in the URL path, so this POST sends no body.
     */
    @POST("/api/v1/vip/add/{cardNo}")
    fun add(@Path("cardNo") cardNo: String) : Observable<BaseEntity<Vip>>
}
