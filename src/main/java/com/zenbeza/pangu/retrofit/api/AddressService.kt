/*
 * Declares the address-book endpoints as Retrofit calls. Each one returns an RxJava Observable of
 * BaseEntity that a BaseObserver can consume.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONAddress
import com.zenbeza.pangu.retrofit.model.Address

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface AddressService {

    /**
     * add, update and delete share the info path and differ only by HTTP method. POST and PUT both
     * send a JSONAddress body, while DELETE sends only the id as a query parameter.
     */
    @POST(HttpConfig.Address.info)
    fun add(@Body jsonAddress: JSONAddress):Observable<BaseEntity<String>>

    @PUT(HttpConfig.Address.info)
    fun update(@Body jsonAddress: JSONAddress):Observable<BaseEntity<String>>

    @GET(HttpConfig.Address.list)
    fun list():Observable<BaseEntity<List<Address>>>

    @GET(HttpConfig.Address.addressDefault)
    fun addressDefault():Observable<BaseEntity<Address>>

    @DELETE(HttpConfig.Address.info)
    fun delete(@Query("id") id:Int):Observable<BaseEntity<String>>
}
