/*
 * Declares the allergy endpoints: saving, editing, listing and deleting allergy records, plus
 * lookup lists of allergen types and of allergens per type. list defaults to 200 items a page and
 * typeList to 20, so a caller passing only page gets those sizes. typeList answers with Allgergy
 * items, while sourceList answers with Anaphylactogen items.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Allgergy
import com.zenbeza.pangu.retrofit.model.Anaphylactogen

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 过敏源
 *
 */
interface AllgergyService {

    /**
     * save and update send the same Allgergy body to the same info path and are told apart only by
     * POST versus PUT. delete uses that path too, with the id in the query.
     */
    @POST(HttpConfig.Allgergy.info)
    fun save(@Body allgergy: Allgergy):Observable<BaseEntity<String>>

    //修改过敏信息
    @PUT(HttpConfig.Allgergy.info)
    fun update(@Body allgergy: Allgergy):Observable<BaseEntity<String>>

    //过敏列表
    @GET(HttpConfig.Allgergy.list)
    fun list(@Query("page") page: Int,
             @Query("limit") limit: Int = 200):Observable<BaseEntity<List<Allgergy>>>

    //删除过敏源
    @DELETE(HttpConfig.Allgergy.info)
    fun delete(@Query("id") id: Int):Observable<BaseEntity<String>>

    /**
     * 过敏源数据列表
     * @param type 过敏源类型id
     */
    @GET(HttpConfig.Allgergy.sourceList)
    fun sourceList(@Query("type") type: Int):Observable<BaseEntity<List<Anaphylactogen>>>

    /**
     * 过敏源类型列表
     */
    @GET(HttpConfig.Allgergy.type_list)
    fun typeList(@Query("page")page: Int,
                 @Query("limit")limit: Int = 20):Observable<BaseEntity<List<Allgergy>>>
}
