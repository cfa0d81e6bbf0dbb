/*
 * Registers a device by its ID and then binds it; the ID is either typed in or filled from a QR
 * scan. save() chains two requests: the device is saved first, and only when that reply's code is
 * 200 is its returned Int passed to bind. On success it shows a toast, opens SearchDeviceActivity
 * with "bind" and closes this screen.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONDevice
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class BindDeviceActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_bind_device
    }

    override fun initData() {
        setTitle("绑定设备")
        findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.equipment_scanning)
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            // A scan result comes back through onActivityResult below.
            QrCodeActivity.start(this@BindDeviceActivity,1)
        }
        findViewById<TextView>(R.id.mTvBind).setOnClickListener {
            this@BindDeviceActivity.save()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 10001 with its "text" extra counts as a scan. The scanned text replaces
        // the field and is submitted right away, with no further tap.
        if(resultCode == 10001){
            this@BindDeviceActivity.findViewById<EditText>(R.id.mEtDeviceId).setText(data?.getStringExtra("text"))
            this@BindDeviceActivity.save()
        }
    }

    private fun save(){
        // The ID is trimmed, so an ID of only spaces counts as empty and is refused with a toast.
        val deviceId = findViewById<EditText>(R.id.mEtDeviceId).text.toString().trim()
        if(TextUtils.isEmpty(deviceId)){
            showToast("请输入设备ID")
            return
        }

        val jsonDevice = JSONDevice()
        jsonDevice.deviceNo = deviceId
        // remark is always sent as an empty string.
        jsonDevice.remark = ""
        RetrofitFactory.getInstence().create(DeviceService::class.java)
            .save(jsonDevice)
            .flatMap(object : Function<BaseEntity<Int>,ObservableSource<BaseEntity<String>>>{
                override fun apply(t: BaseEntity<Int>): ObservableSource<BaseEntity<String>> {
                    // Any code other than 200 ends the chain with an error carrying the server's
                    // msg, so bind is never called after a failed save.
                    return if(t.code == 200){
                        // The Int data from the save reply is the argument passed to bind.
                        RetrofitFactory.getInstence().create(DeviceService::class.java).bind(t.data)
                    }else{
                        Observable.error(Throwable(t.msg))
                    }
                }

            })
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this){
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("添加成功")
                    SearchDeviceActivity.start(this@BindDeviceActivity,"bind")
                    // finish removes this screen from the back stack, so going back from the
                    // search screen skips it.
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }

    companion object {
        fun start(context: Context) {

            val intent = Intent(context, BindDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
