/*
 * Retrofit endpoints for reports: a multipart save, a delete by id, and a paged list. save and
 * delete share the same HttpConfig.Report.info path and differ only in HTTP method.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Report

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ReportService {

    /**
     * Each MultipartBody.Part in the list is sent as its own part, so callers build the whole form
     * themselves.
     */
    @Multipart
    @POST(HttpConfig.Report.info)
    fun save(@Part params: List<MultipartBody.Part>): Observable<BaseEntity<String>>


    @DELETE(HttpConfig.Report.info)
    fun delete(@Query("id") id: Int): Observable<BaseEntity<String>>


    @GET(HttpConfig.Report.list)
    fun list(@Query("page") page: Int, @Query("limit") limit: Int = HttpConfig.limit): Observable<BaseEntity<List<Report>>>
}
