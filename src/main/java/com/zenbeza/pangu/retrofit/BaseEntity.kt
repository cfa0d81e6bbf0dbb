package com.zenbeza.pangu.retrofit

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField

/**
 * The response envelope {"code":..,"msg":..,"data":..}; data is typed by the service's type
 * argument. fastjson builds it through create(), since it needs kotlin-reflect to call a Kotlin
 * constructor.
 */
class BaseEntity<out T>(val code: Int, val msg: String?, val data: T) {

    companion object {
        @JvmStatic
        @JSONCreator
        fun <T> create(
            @JSONField(name = "code") code: Int,
            @JSONField(name = "msg") msg: String?,
            @JSONField(name = "data") data: T
        ): BaseEntity<T> = BaseEntity(code, msg, data)
    }
}
