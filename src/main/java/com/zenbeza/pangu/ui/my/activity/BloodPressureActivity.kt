/*
 * Lets the user view and set a low and high pressure pair for one device. start() passes the
 * device id as an extra, and initData reads it, wires the button to update() and calls get() to
 * prefill both fields from the server. update() checks both fields, parses them as Int and checks
 * that low is not above high before sending the pair; the screen closes once the server accepts
 * it. Both requests are bound to the activity lifecycle.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONBloodPressure
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.BloodPressure
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_blood_pressure_study.*

class BloodPressureActivity : BaseActivity() {

    companion object {
        /**
         * The extra key must match the one read in initData, or the id falls back to -1.
         */
        fun start(context: Context, deviceId: Int) {
            val intent = Intent(context, BloodPressureActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_blood_pressure_study
    }

    // Stays -1 if the extra is missing, and that value is then sent unchanged in both requests.
    private var deviceId = -1

    override fun initData() {
        setTitle("血压学习")
        deviceId = intent.getIntExtra("deviceId", -1)
        mTvBtn.setOnClickListener {
            //设置
            update()
        }
        //获取
        get()
    }

    private fun get() {
        val observable = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .getBloodPressure(deviceId)
            .compose(Transformer.setThread())
        // RxLifecycle disposes the subscription at DESTROY, so no callback touches the views of a
        // destroyed activity.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<BloodPressure>(this) {
                override fun onSuccees(t: BaseEntity<BloodPressure>) {
                    // With no data, both fields keep whatever the layout or the user already put
                    // there.
                    if (t.data == null) {
                        return
                    }
                    val data = t.data
                    mEtMin.setText(data.bloodMin.toString())
                    mEtMax.setText(data.bloodMax.toString())
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }


    private fun update() {
        // Emptiness is judged on trimmed text, so input that is only spaces stops here.
        if (TextUtils.isEmpty(mEtMin.text.toString().trim())) {
            showToast("请设置低压")
            return
        }
        if (TextUtils.isEmpty(mEtMax.text.toString().trim())) {
            showToast("请设置高压")
            return
        }
        val pressure = JSONBloodPressure()
        pressure.deviceId = deviceId
        // A number too long for an Int is refused instead of parsed.
        try {
            // Min is parsed before max, so a bad min skips max; either failure shows the same
            // toast and sends nothing.
            pressure.min = mEtMin.text.toString().toInt()
            pressure.max = mEtMax.text.toString().toInt()
        } catch (e: NumberFormatException) {
            showToast("请输入正确的数值")
            return
        }
        // Equal values pass: 80 and 80 is accepted, while 90 and 80 is refused.
        if (pressure.min > pressure.max) {
            showToast("低压不能高于高压")
            return
        }
        val observable = RetrofitFactory.getInstence().create(DeviceService::class.java)
            .updateBloodPressure(pressure)
            .compose(Transformer.setThread())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                // The returned string is not read; success alone closes the screen.
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("设置成功")
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

}
