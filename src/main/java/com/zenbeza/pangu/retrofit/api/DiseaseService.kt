/*
 * Declares the medical-history endpoints. They save a record as multipart parts, list records with
 * a default page size of 200, and read or delete one record by id on the shared info path.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Pathography

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * save takes ready-made MultipartBody.Part values, so callers build each part themselves before
 * the call.
 */
interface DiseaseService {

    //保存疾病史
    @Multipart
    @POST(HttpConfig.Pathography.info)
    fun save(@Part params: List<MultipartBody.Part>):Observable<BaseEntity<String>>

    //疾病列表
    @GET(HttpConfig.Pathography.list)
    fun list(@Query("page") page: Int,
             @Query("limit") limit: Int = 200):Observable<BaseEntity<List<Pathography>>>

    //删除疾病
    @DELETE(HttpConfig.Pathography.info)
    fun delete( @Query("id")id:Int):Observable<BaseEntity<String>>

    //疾病详情
    @GET(HttpConfig.Pathography.info)
    fun detail( @Query("id")id:Int):Observable<BaseEntity<Pathography>>
}
