package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.model.Notice
import com.zenbeza.pangu.retrofit.model.NoticeType

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Messages are paged per typeId, 20 per page by default. read marks a message read with a GET
 * carrying its id.
 */
interface NoticeService {

    //消息列表
    @GET("/api/v1/msg/list")
    fun list(@Query("typeId") typeId: Int,
             @Query("page") page: Int,
             @Query("limit") limit: Int = 20):Observable<BaseEntity<List<Notice>>>

    //消息类型
    @GET("/api/v1/msg/type")
    fun typeList():Observable<BaseEntity<List<NoticeType>>>

    //获取详情
    @GET("/api/v1/msg/info")
    fun info(@Query("id") id: Int):Observable<BaseEntity<Notice>>

    //标记为以读
    @GET("/api/v1/msg/read")
    fun read(@Query("id") id: Int):Observable<BaseEntity<String>>

    /**
     * Takes no parameters and answers with a String payload.
     */
    @GET("/api/v1/msg/fetchMsg")
    fun fetchMsg():Observable<BaseEntity<String>>
}
