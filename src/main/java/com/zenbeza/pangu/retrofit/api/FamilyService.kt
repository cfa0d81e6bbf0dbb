/*
 * Declares the family-member endpoints: listing members, adding one from a JSONData body, setting
 * a remark by posting a whole Family object, and deleting by id.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONData
import com.zenbeza.pangu.retrofit.model.Family

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each call here has its own HttpConfig path, so no two are told apart by HTTP method alone.
 */
interface FamilyService {

    //家人列表
    @GET(HttpConfig.Family.list)
    fun list():Observable<BaseEntity<List<Family>>>

    //添加家人
    @POST(HttpConfig.Family.add)
    fun add(@Body jsonData: JSONData):Observable<BaseEntity<String>>

    //设置家人备注
    @POST(HttpConfig.Family.remark)
    fun remark(@Body family: Family):Observable<BaseEntity<String>>

    //删除
    @DELETE(HttpConfig.Family.delete)
    fun delete(@Query("id") id:Int):Observable<BaseEntity<String>>

}
