/*
 * Loads a device's monitoring frequency and health-alert thresholds from the server into eleven
 * text fields, and lets the user edit them and send them back. start() puts the device id into the
 * launch intent, and initData reads it, wires the submit button to update() and calls get() once.
 * Both requests run through Transformer.setThread and are bound to ActivityEvent.DESTROY, so no
 * callback reaches the activity after it is destroyed. deviceId is the only state the two requests
 * share, and it is set before either one runs.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.model.HealthConfig
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_health_config.*

class HealthConfigActivity : BaseActivity() {

    // Stays -1 when the activity is launched without the "deviceId" extra, and both requests use
    // it unchanged.
    private var deviceId: Int = -1

    companion object {
        /**
         * The extra key here must match the one read in initData, or deviceId falls back to -1.
         */
        fun start(context: Context, deviceId: Int) {
            val intent = Intent(context, HealthConfigActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_health_config
    }

    override fun initData() {
        // Read before get() runs, because get() sends it straight away.
        deviceId = intent.getIntExtra("deviceId", -1)
        setTitle("健康参数")

        // Set before the load finishes, so pressing early submits whatever the fields hold at that
        // moment.
        mTvBtn.setOnClickListener {
            update()
        }
        get()
    }

    // On success with a null data payload, the fields keep their current text. On failure, only
    // the error text is shown as a toast.
    private fun get() {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
            .getHealthConfig(deviceId)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<HealthConfig>(this) {
                override fun onSuccees(t: BaseEntity<HealthConfig>) {
                    t.data?.let {
                        // Each field is filled from one property, and update() reads the same
                        // field back into the same property.
                        mEtFrequency.setText(it.frequency.toString())
                        mEtHeartMin.setText(it.heartMin.toString())
                        mEtHeartMax.setText(it.heartMax.toString())
                        mEtBloodOxygenMin.setText(it.bloodOxygenMin.toString())
                        mEtBloodOxygenMax.setText(it.bloodOxygenMax.toString())
                        mEtBloodSugarMin.setText(it.bloodSugarMin.toString())
                        mEtBloodSugarMax.setText(it.bloodSugarMax.toString())
                        mEtBloodFloorMin.setText(it.bloodFloorMin.toString())
                        mEtBloodFloorMax.setText(it.bloodFloorMax.toString())
                        mEtBloodCeilMin.setText(it.bloodCeilMin.toString())
                        mEtBloodCeilMax.setText(it.bloodCeilMax.toString())
                    }
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }

    // Checks the fields in a fixed order and stops at the first empty one, with a toast naming it.
    // Nothing is sent until all eleven are filled and parse.
    private fun update() {
        val frequency = mEtFrequency.text.toString()
        // Trimming means a field holding only spaces counts as empty. The untrimmed text is kept
        // and trimmed again before parsing.
        if (TextUtils.isEmpty(frequency.trim())) {
            showToast("请输入监测频率")
            return
        }
        val heartMin = mEtHeartMin.text.toString()
        if (TextUtils.isEmpty(heartMin.trim())) {
            showToast("请输入心率最小值")
            return
        }
        val heartMax = mEtHeartMax.text.toString()
        if (TextUtils.isEmpty(heartMax.trim())) {
            showToast("请输入心率最大值")
            return
        }
        val bloodOxygenMin = mEtBloodOxygenMin.text.toString()
        if (TextUtils.isEmpty(bloodOxygenMin.trim())) {
            showToast("请输入血氧最小值")
            return
        }
        val bloodOxygenMax = mEtBloodOxygenMax.text.toString()
        if (TextUtils.isEmpty(bloodOxygenMax.trim())) {
            showToast("请输入血氧最大值")
            return
        }
        val bloodSugarMin = mEtBloodSugarMin.text.toString()
        if (TextUtils.isEmpty(bloodSugarMin.trim())) {
            showToast("请输入血糖最小值")
            return
        }
        val bloodSugarMax = mEtBloodSugarMax.text.toString()
        if (TextUtils.isEmpty(bloodSugarMax.trim())) {
            showToast("请输入血糖最大值")
            return
        }
        val bloodFloorMin = mEtBloodFloorMin.text.toString()
        if (TextUtils.isEmpty(bloodFloorMin.trim())) {
            showToast("请输入低压最小值")
            return
        }
        val bloodFloorMax = mEtBloodFloorMax.text.toString()
        if (TextUtils.isEmpty(bloodFloorMax.trim())) {
            showToast("请输入低压最大值")
            return
        }
        val bloodCeilMin = mEtBloodCeilMin.text.toString()
        if (TextUtils.isEmpty(bloodCeilMin.trim())) {
            showToast("请输入高压最小值")
            return
        }
        val bloodCeilMax = mEtBloodCeilMax.text.toString()
        if (TextUtils.isEmpty(bloodCeilMax.trim())) {
            showToast("请输入高压最大值")
            return
        }
        // A fresh object: only deviceId and the eleven values are set here, and any other property
        // keeps its default.
        val healthConfig = HealthConfig()
        healthConfig.deviceId = deviceId
        // A number the fields' keyboards let through but that does not parse (a lone ".", or one
        // too long for an Int) is refused like an empty field.
        try {
            healthConfig.frequency = frequency.trim().toInt()
            healthConfig.heartMin = heartMin.trim().toInt()
            healthConfig.heartMax = heartMax.trim().toInt()
            healthConfig.bloodOxygenMin = bloodOxygenMin.trim().toInt()
            healthConfig.bloodOxygenMax = bloodOxygenMax.trim().toInt()
            // Only the two blood-sugar values are parsed as Double, so "5.6" is accepted there.
            // Every other field must be a whole number, so "72.5" for heart rate throws and falls
            // into the catch.
            healthConfig.bloodSugarMin = bloodSugarMin.trim().toDouble()
            healthConfig.bloodSugarMax = bloodSugarMax.trim().toDouble()
            healthConfig.bloodFloorMin = bloodFloorMin.trim().toInt()
            healthConfig.bloodFloorMax = bloodFloorMax.trim().toInt()
            healthConfig.bloodCeilMin = bloodCeilMin.trim().toInt()
            healthConfig.bloodCeilMax = bloodCeilMax.trim().toInt()
        } catch (e: NumberFormatException) {
            showToast("请输入正确的数值")
            return
        }

        RetrofitFactory.getInstence().create(DeviceService::class.java)
            .updateHealthConfig(healthConfig)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                // The String payload is ignored. The fields are not reloaded, so they keep exactly
                // what the user typed.
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("提交成功")
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })

    }


}
