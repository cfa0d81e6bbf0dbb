package com.zenbeza.pangu.utils

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Sends WeChat Pay requests through the WeChat SDK. */
class WxUtils private constructor(private val context: Context) {

    /** The product type of the last payment sent (-1 when none was given), for the result screen. */
    var productType = -1

    /** False when the request did not reach WeChat (e.g. WeChat is not installed). */
    fun pay(req: PayReq, productType: Int = -1): Boolean {
        this.productType = productType
        val api = WXAPIFactory.createWXAPI(context, req.appId)
        api.registerApp(req.appId)
        return api.sendReq(req)
    }

    companion object {
        private var instance: WxUtils? = null

        fun getInstance(context: Context): WxUtils {
            if (instance == null) instance = WxUtils(context.applicationContext)
            return instance!!
        }
    }
}
