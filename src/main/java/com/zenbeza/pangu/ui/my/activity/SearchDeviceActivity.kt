/*
 * Shows a fixed result message, "bind" mode or the default, as both a toast and screen text, then
 * closes itself after half a second. The mode comes from the "type" extra set by start(). A back
 * button also finishes early. bind() sends a device id to DeviceService and toasts the outcome.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_search_device.*

class SearchDeviceActivity : BaseActivity() {

    companion object {
        /**
         * Passes the mode as the "type" string extra, which initData reads.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, SearchDeviceActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_search_device
    }

    override fun initData() {
        mIvBack.setOnClickListener {
            finish()
        }

        // The default message holds for any type other than "bind", including a missing extra.
        var type = "查找成功"
        when (intent.getStringExtra("type")) {
            "bind" -> {
                type = "绑定成功"
            }
        }
        mTvSearch.text = type
        showToast(type)

        // Posting on a view delays finish() by 500 ms on the UI thread.
        mIvBack.postDelayed({
            finish()
        }, 500)
    }

    // Posts the id through DeviceService with the same threading and lifecycle binding as the
    // other requests, then toasts the success text or the server's error.
    private fun bind(id: Int) {
        RetrofitFactory
                .getInstence()
                .create(DeviceService::class.java)
                .bind(id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {

                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("绑定成功")
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }

}
