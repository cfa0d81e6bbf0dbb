package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.JSON.JSONContact
import com.zenbeza.pangu.retrofit.JSON.JSONLogin
import com.zenbeza.pangu.retrofit.JSON.JSONRegister
import com.zenbeza.pangu.retrofit.JSON.JSONUpdatePwd
import com.zenbeza.pangu.retrofit.JSON.JSONUser
import com.zenbeza.pangu.retrofit.model.Config
import com.zenbeza.pangu.retrofit.model.Contact
import com.zenbeza.pangu.retrofit.model.User
import com.zenbeza.pangu.retrofit.model.Version

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface UserService {

    /**
     * ForgetActivity passes 2 as type; register and other flows may pass other values.
     */
    @GET("/api/v1/pub/sendCode")
    fun sendCode(@Query("phone") phone: String,@Query("type") type: Int): Observable<BaseEntity<String>>


    @POST("/api/v1/register")
    fun register(@Body jsonRegister: JSONRegister): Observable<BaseEntity<String>>

    @POST("/api/v1/login")
    fun login(@Body jsonLogin: JSONLogin): Observable<BaseEntity<User>>


    /**
     * type defaults to 1 when callers omit it.
     */
    @GET("/api/v1/version/new")
    fun version(@Query("type") type: Int = 1): Observable<BaseEntity<Version>>

    @GET("/api/v1/config/list")
    fun config(): Observable<BaseEntity<MutableList<Config>>>

    @POST("/api/v1/user/qrcode")
    fun qrCode(): Observable<BaseEntity<String>>

    /**
     * Reuses JSONRegister; ForgetActivity fills only phone, password and verCode.
     */
    @POST("/api/v1/user/forget")
    fun forget(@Body jsonRegister: JSONRegister): Observable<BaseEntity<String>>

    /**
     * Same path as getInfo: PUT edits, GET reads.
     */
    @PUT("/api/v1/user/info")
    fun editInfo(@Body jsonUser: JSONUser): Observable<BaseEntity<String>>

    @Multipart
    @POST("/api/v1/user/avatar")
    fun avatar(@Part file: MultipartBody.Part): Observable<BaseEntity<String>>

    @PUT("/api/v1/user/updatePassword")
    fun updatePwd(@Body jsonUpdatePwd: JSONUpdatePwd): Observable<BaseEntity<String>>

    @GET("/api/v1/user/info")
    fun getInfo(): Observable<BaseEntity<User.InfoBean>>

    @Multipart
    @POST("/api/v1/user/upload/data")
    fun shareData(@Part file: MultipartBody.Part): Observable<BaseEntity<String>>

    /**
     * POST adds and PUT edits on the same concat/info path.
     */
    @POST("/api/v1/concat/info")
    fun addContact(@Body jsonContact: JSONContact): Observable<BaseEntity<String>>

    @GET("/api/v1/concat/list")
    fun listContact(): Observable<BaseEntity<List<Contact>>>

    @PUT("/api/v1/concat/info")
    fun editContact(@Body jsonContact: JSONContact): Observable<BaseEntity<String>>


}
