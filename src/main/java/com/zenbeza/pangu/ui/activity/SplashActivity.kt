/*
 * Launch screen that asks for storage write and camera permissions on start. When both are
 * granted, it waits 2 seconds and then opens MainActivity if UserHelper reports a login, or
 * LoginActivity otherwise, finishing itself either way. Denying either permission exits the app
 * through ActivityPageManager instead.
 */
package com.zenbeza.pangu.ui.activity

import android.Manifest
import android.os.Handler
import android.os.Looper

import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.ActivityPageManager
import com.tbruyelle.rxpermissions2.RxPermissions

class SplashActivity : BaseActivity() {

    override fun getContentLayout(): Int {

        return R.layout.activity_splash

    }

    override fun initData() {

        // reset clears any bar styling left from other screens before init applies the defaults.
        ImmersionBar.with(this).reset().init()

        val rxPermissions = RxPermissions(this);

        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe {
            // RxPermissions combines the two requests into one Boolean that is true only if every
            // permission was granted.
            if (it != null && it) {

                // The 2-second delay is posted to the current thread's looper, so the navigation
                // runs back on the thread that called initData.
                Handler(Looper.myLooper()).postDelayed( {
                    if (UserHelper.isLogin()) {
                        MainActivity.start(this);
                    } else {
                        LoginActivity.start(this);
                    }
                    finish()

                }, 2000)
            } else {
                ActivityPageManager.get().exit(this);
            }
        }
    }
}
