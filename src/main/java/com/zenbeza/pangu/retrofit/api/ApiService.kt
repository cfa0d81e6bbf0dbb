/*
 * Holds the single feedback call, which posts a JSONFaq body and answers with a BaseEntity whose
 * data is a string.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONFaq

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    //问题反馈
    @POST(HttpConfig.Pub.faq)
    fun faq(@Body jsonFaq: JSONFaq):Observable<BaseEntity<String>>

}
