/*
 * Serves as a settings menu for one watch. start() passes a device id, and initData reads it and
 * hands it on unchanged to whichever screen the user taps: blood pressure, health configuration or
 * device upgrade.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_watch_set.*

class WatchSetActivity : BaseActivity() {
    companion object {
        fun start(context: Context, deviceId: Int) {
            val intent = Intent(context, WatchSetActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    // A value of -1 means no id was given; if the intent lacks the extra it stays -1, and that -1
    // is passed on to the child screens as it is.
    private var deviceId: Int = -1

    override fun getContentLayout(): Int {
        return R.layout.activity_watch_set
    }

    override fun initData() {
        setTitle("手表设置")
        // The id is read before the listeners run, so every tap forwards the value from this
        // launch.
        deviceId = intent.getIntExtra("deviceId", -1)
        mTvBloodPressure.setOnClickListener {
            BloodPressureActivity.start(this, deviceId)
        }
        mTvHealthConfig.setOnClickListener {
            HealthConfigActivity.start(this, deviceId)
        }
        mTvUpgrade.setOnClickListener {
            DeviceUpgradeActivity.start(this, deviceId)
        }
    }
}
