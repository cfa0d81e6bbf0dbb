/*
 * Declares one Retrofit call that fetches a page of news; limit defaults to HttpConfig.limit and
 * size defaults to 20, and both are always sent as query parameters.
 */
package com.zenbeza.pangu.retrofit.api

import io.reactivex.Observable
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.News
import retrofit2.http.GET
import retrofit2.http.Query

interface NewsService {
    @GET("/api/v1/news/list")
    fun list(@Query("page") page:Int,@Query("limit") limit: Int = HttpConfig.limit,@Query("size") size: Int = 20) : Observable<BaseEntity<List<News>>>
}
