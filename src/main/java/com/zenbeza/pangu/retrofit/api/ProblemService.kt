/*
 * Retrofit endpoint that fetches the top problem list, wrapped in the shared BaseEntity response
 * type.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.ProblemTop

import io.reactivex.Observable

import retrofit2.http.GET

interface ProblemService {

    @GET(HttpConfig.Problem.top)
    fun top(): Observable<BaseEntity<List<ProblemTop>>>

}
