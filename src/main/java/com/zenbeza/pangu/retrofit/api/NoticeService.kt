/*
 * Declares the message endpoints: the message types, a paged list filtered by typeId with
 * HttpConfig.limit as the default page size, one message's detail, and marking a message read.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Notice
import com.zenbeza.pangu.retrofit.model.NoticeType

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface NoticeService {

    //消息列表
    @GET(HttpConfig.Msg.list)
    fun list(@Query("typeId") typeId: Int,
             @Query("page") page: Int,
             @Query("limit") limit: Int = HttpConfig.limit):Observable<BaseEntity<List<Notice>>>

    //消息类型
    @GET(HttpConfig.Msg.type)
    fun typeList():Observable<BaseEntity<List<NoticeType>>>

    //获取详情
    @GET(HttpConfig.Msg.info)
    fun info(@Query("id") id: Int):Observable<BaseEntity<Notice>>

    //标记为以读
    @GET(HttpConfig.Msg.read)
    fun read(@Query("id") id: Int):Observable<BaseEntity<String>>

    /**
     * Like read, this is a GET, and it takes no parameters at all; its answer carries only a
     * string.
     */
    @GET(HttpConfig.Msg.fetchMsg)
    fun fetchMsg():Observable<BaseEntity<String>>
}
