/*
 * Declares Retrofit calls that list a city's hospitals and one hospital's departments, each
 * emitting a BaseEntity-wrapped list as an RxJava Observable.
 */
package com.zenbeza.pangu.retrofit.api

import io.reactivex.Observable
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.model.Departments
import com.zenbeza.pangu.retrofit.model.Hospital
import retrofit2.http.GET
import retrofit2.http.Query

interface HospitalService {
    /**
     * A null name leaves the name parameter out of the query.
     */
    @GET("/api/v1/hospital/list")
    fun hospitalList(@Query("city") city: String,@Query("name") name:String?) : Observable<BaseEntity<List<Hospital>>>

    @GET("/api/v1/hospital/dep")
    fun hospitalDep(@Query("hospitalId") hospitalId: Int) : Observable<BaseEntity<List<Departments>>>
}
