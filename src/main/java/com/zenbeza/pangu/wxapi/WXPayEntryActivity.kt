package com.zenbeza.pangu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zenbeza.pangu.ui.order.activity.SuccessActivity
import com.zenbeza.pangu.utils.WxUtils

/**
 * WeChat calls this back with the pay result. A payment from AddOrderActivity gets the local "wx_pay"
 * broadcast with "errCode" (0 = paid); one sent with a product type opens the order result screen.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val productType = WxUtils.getInstance(this).productType
            if (productType == -1) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("wx_pay").putExtra("errCode", resp.errCode))
            } else {
                SuccessActivity.start(this, if (resp.errCode == 0) 1 else -1, productType)
            }
        }
        finish()
    }
}
