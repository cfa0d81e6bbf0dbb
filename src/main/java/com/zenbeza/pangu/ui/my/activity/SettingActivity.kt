/*
 * A settings menu whose entries each open another screen: warning switches, feedback, or a web
 * page for usage help or about info. It also shows the installed version name. No state is kept,
 * and each click only starts an activity.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.activity.WebViewActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.AppVersion

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        setTitle("设置")

        mTvWarningSwitch.setOnClickListener {
            WarningSwitchActivity.start(this@SettingActivity)
        }

        mTvFeedback.setOnClickListener {
            FeedbackActivity.start(this@SettingActivity)
        }

        mTvUsage.setOnClickListener {
            // The usage and about entries share WebViewActivity and differ only in the URL and
            // page title.
            WebViewActivity.start(this@SettingActivity, "http://service.example/api/v1/company/usage", "常见问题")
        }

        mTvAbout.setOnClickListener {
            WebViewActivity.start(this@SettingActivity, "http://service.example/api/v1/company/about", "关于我们")
        }

        // Shows the version name that AppVersion reads for this context.
        mTvVersion.text = AppVersion.getLocalVersionName(this)
    }

}
