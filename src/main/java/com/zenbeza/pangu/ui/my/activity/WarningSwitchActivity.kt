/*
 * Serves as an entry menu for alert switches: it sets its title and opens VibrateSwitchActivity in
 * "Vibrate" or "Ringtone" mode, depending on which row is tapped.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_warning_switch.*

class WarningSwitchActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WarningSwitchActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_warning_switch
    }

    override fun initData() {
        setTitle("预警开关")
        // These mode strings must match the cases in VibrateSwitchActivity.initData exactly, or
        // that screen closes straight away.
        mTvVibrate.setOnClickListener {
            VibrateSwitchActivity.start(this, "Vibrate")
        }
        mTvRingtone.setOnClickListener {
            VibrateSwitchActivity.start(this, "Ringtone")
        }
    }
}
