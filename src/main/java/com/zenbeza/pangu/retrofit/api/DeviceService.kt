/*
 * Declares the device and health-data endpoints as Retrofit calls returning RxJava Observables of
 * BaseEntity. They cover the user's devices, their blood-pressure and health settings, binding,
 * emergency contacts, and health statistics by day, week and month. Several calls share a path and
 * differ only by HTTP method. The info path serves detail via GET, save via POST, addUrgent via
 * PUT and delete via DELETE. The blood, config and bind paths likewise pair a read or bind with an
 * update or removal.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONBloodPressure
import com.zenbeza.pangu.retrofit.JSON.JSONDevice
import com.zenbeza.pangu.retrofit.JSON.JSONDeviceContact
import com.zenbeza.pangu.retrofit.model.BloodPressure
import com.zenbeza.pangu.retrofit.model.DataDay
import com.zenbeza.pangu.retrofit.model.Device
import com.zenbeza.pangu.retrofit.model.DeviceData
import com.zenbeza.pangu.retrofit.model.DeviceInfo
import com.zenbeza.pangu.retrofit.model.HealthConfig

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * familyId is an Int? in the statistics calls, and Retrofit leaves a null query value out of the
 * URL, so passing null sends no familyId parameter at all. dataDay and dataMonth take one date,
 * while dataWeek takes startAt and endAt, yet all three answer with a DataDay. save answers with
 * an Int rather than a string. bind is form-encoded and sends id as a form field, while unBind
 * sends it as a query parameter.
 */
interface DeviceService {

    //设备列表
    @GET(HttpConfig.Device.list)
    fun list():Observable<BaseEntity<List<Device>>>

    //保存设备
    @POST(HttpConfig.Device.info)
    fun save(@Body jsonDevice: JSONDevice):Observable<BaseEntity<Int>>

    //删除设备
    @DELETE(HttpConfig.Device.info)
    fun delete( @Query("id")id:Int):Observable<BaseEntity<String>>

    //健康综合数据统计
    @GET(HttpConfig.Device.data)
    fun data(@Query("date") date: String,
             @Query("familyId") familyId: Int?):Observable<BaseEntity<List<DeviceData>>>

    //健康数据日统计
    @GET(HttpConfig.Device.dataDay)
    fun dataDay(@Query("date") date: String,
                @Query("familyId") familyId:Int?,
                @Query("type") type: Int):Observable<BaseEntity<DataDay>>

    //深测数据周
    @GET(HttpConfig.Device.dataWeek)
    fun dataWeek(@Query("startAt") startAt: String,
                 @Query("endAt") endAt: String,
                 @Query("familyId") familyId:Int?,
                 @Query("type") type: Int):Observable<BaseEntity<DataDay>>

    //数据月
    @GET(HttpConfig.Device.dataMonth)
    fun dataMonth(@Query("date") date: String,
                  @Query("familyId") familyId:Int?,
                  @Query("type") type: Int):Observable<BaseEntity<DataDay>>

    //获取血压设置
    @GET(HttpConfig.Device.blood)
    fun getBloodPressure(@Query("id") deviceId: Int):Observable<BaseEntity<BloodPressure>>

    //修改血压设置
    @PUT(HttpConfig.Device.blood)
    fun updateBloodPressure(@Body bloodPressure: JSONBloodPressure):Observable<BaseEntity<String>>

    //绑定
    @FormUrlEncoded
    @POST(HttpConfig.Device.bind)
    fun bind(@Field("id") id: Int):Observable<BaseEntity<String>>

    //解除绑定
    @DELETE(HttpConfig.Device.bind)
    fun unBind(@Query("id") id: Int):Observable<BaseEntity<String>>

    //获取健康配置
    @GET(HttpConfig.Device.config)
    fun getHealthConfig(@Query("id")deviceId: Int):Observable<BaseEntity<HealthConfig>>

    //修改健康配置
    @PUT(HttpConfig.Device.config)
    fun updateHealthConfig(@Body healthConfig: HealthConfig):Observable<BaseEntity<String>>

    //设备详情
    @GET(HttpConfig.Device.info)
    fun info(@Query("id") id: Int):Observable<BaseEntity<DeviceInfo>>

    //设置紧急联系人
    @PUT(HttpConfig.Device.info)
    fun addUrgent(@Body jsonDeviceContact: JSONDeviceContact):Observable<BaseEntity<String>>

}
