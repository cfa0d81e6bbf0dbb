/*
 * Shows the device upgrade screen with its title and button; start opens it with a device id
 * stored in the intent under "deviceId".
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_device_upgrade.*

class DeviceUpgradeActivity : BaseActivity() {


    override fun initData() {
        setTitle("设备升级")
        mTvBtn.setOnClickListener {  }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_device_upgrade
    }

    companion object {
        fun start(context: Context,deviceId:Int) {
            val intent=Intent(context, DeviceUpgradeActivity::class.java)
            // The id is stored as an Int extra, so it must be read with getIntExtra and the same
            // key.
            intent.putExtra("deviceId",deviceId)
            context.startActivity(intent)
        }
    }
}
