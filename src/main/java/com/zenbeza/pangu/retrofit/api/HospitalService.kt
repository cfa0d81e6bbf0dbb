package com.zenbeza.pangu.retrofit.api

import a.a.ab
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.model.Departments
import com.zenbeza.pangu.retrofit.model.Hospital
import retrofit2.http.GET
import retrofit2.http.Query

interface HospitalService {
    @GET("/api/v1/hospital/list")
    fun hospitalList(@Query("city") city: String,@Query("name") name:String?) : ab<BaseEntity<List<Hospital>>>

    @GET("/api/v1/hospital/dep")
    fun hospitalDep(@Query("hospitalId") hospitalId: Int) : ab<BaseEntity<List<Departments>>>
}
