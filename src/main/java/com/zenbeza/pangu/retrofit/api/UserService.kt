/*
 * Retrofit endpoints for accounts and contacts: verification codes, registration, login, password
 * reset and change, profile read and edit, avatar and shared-data uploads, version and config
 * checks, and contact add, list and edit. Several paths carry two verbs, for example GET and PUT
 * on User.info, and POST and PUT on Contact.info. Each call returns an Observable of BaseEntity,
 * and only login, version, config, getInfo and listContact parse a model out of it.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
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
     * type chooses the purpose of the code. ForgetActivity sends 2 for its password-reset flow.
     */
    @GET(HttpConfig.Pub.sendCode)
    fun sendCode(@Query("phone") phone: String,@Query("type") type: Int): Observable<BaseEntity<String>>


    @POST(HttpConfig.User.register)
    fun register(@Body jsonRegister: JSONRegister): Observable<BaseEntity<String>>

    @POST(HttpConfig.User.login)
    fun login(@Body jsonLogin: JSONLogin): Observable<BaseEntity<User>>


    /**
     * A Kotlin caller that omits type sends type=1.
     */
    @GET(HttpConfig.Pub.version)
    fun version(@Query("type") type: Int = 1): Observable<BaseEntity<Version>>

    @GET(HttpConfig.User.config)
    fun config(): Observable<BaseEntity<MutableList<Config>>>

    @POST(HttpConfig.User.qrCode)
    fun qrCode(): Observable<BaseEntity<String>>

    /**
     * forget reuses the registration body. ForgetActivity fills only phone, password and verCode
     * in it.
     */
    @POST(HttpConfig.User.forget)
    fun forget(@Body jsonRegister: JSONRegister): Observable<BaseEntity<String>>

    @PUT(HttpConfig.User.info)
    fun editInfo(@Body jsonUser: JSONUser): Observable<BaseEntity<String>>

    /**
     * Uploads one multipart part, which the caller builds with its own field name and body.
     */
    @Multipart
    @POST(HttpConfig.User.avatar)
    fun avatar(@Part file: MultipartBody.Part): Observable<BaseEntity<String>>

    @PUT(HttpConfig.User.updatePwd)
    fun updatePwd(@Body jsonUpdatePwd: JSONUpdatePwd): Observable<BaseEntity<String>>

    @GET(HttpConfig.User.info)
    fun getInfo(): Observable<BaseEntity<User.InfoBean>>

    @Multipart
    @POST(HttpConfig.User.shareData)
    fun shareData(@Part file: MultipartBody.Part): Observable<BaseEntity<String>>

    @POST(HttpConfig.Contact.info)
    fun addContact(@Body jsonContact: JSONContact): Observable<BaseEntity<String>>

    @GET(HttpConfig.Contact.list)
    fun listContact(): Observable<BaseEntity<List<Contact>>>

    @PUT(HttpConfig.Contact.info)
    fun editContact(@Body jsonContact: JSONContact): Observable<BaseEntity<String>>


}
