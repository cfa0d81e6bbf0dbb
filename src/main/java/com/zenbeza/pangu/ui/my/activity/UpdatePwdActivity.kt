/*
 * Screen for changing the account password. initData titles the page, labels the header's right
 * button as save and routes its clicks to updatePwd, then sets the status bar style. updatePwd
 * checks the three inputs in a fixed order and stops at the first problem with a toast. Only then
 * does it send the old and new passwords through UserService. Success closes the screen; failure
 * shows the error text the observer passes.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONUpdatePwd
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class UpdatePwdActivity: BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UpdatePwdActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_update_pwd
    }

    override fun initData() {
        setTitle("修改密码")
        val headRight = findViewById<TextView>(R.id.mTxtRight)
        headRight.text = "保存"
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            updatePwd()
        }
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.bg_title)
            .init()
    }

    // 更新密码
    private fun updatePwd() {
        // The confirmation comes from mEtPwd. All three values are trimmed, so " abc123 " is
        // checked as the six-character "abc123".
        val pwdAgain = findViewById<EditText>(R.id.mEtPwd).text.toString().trim()
        val pwdNew = findViewById<EditText>(R.id.mEtNewPwd).text.toString().trim()
        val pwdOld = findViewById<EditText>(R.id.mEtOldPwd).text.toString().trim()

        if (TextUtils.isEmpty(pwdOld)) {
            showToast("请输入原密码")
            return
        }
        // Bounds are inclusive: 6 and 20 characters pass, 5 or 21 fail. The same rule is applied
        // to the new password below.
        if (pwdOld.length < 6 || pwdOld.length > 20) {
            showToast("原密码格式不正确")
            return
        }
        if (TextUtils.isEmpty(pwdNew)) {
            showToast("请输入新密码")
            return
        }
        if (pwdNew.length < 6 || pwdNew.length > 20) {
            showToast("新密码格式不正确")
            return
        }
        if (TextUtils.isEmpty(pwdAgain)) {
            showToast("请输入再次确认新密码")
            return
        }

        // The confirmation's length needs no check of its own, since it must equal the already
        // validated new password.
        if (pwdAgain != pwdNew) {
            showToast("二次新密码不一致")
            return
        }

        val pwd = JSONUpdatePwd()
        pwd.newPass = pwdNew
        pwd.oldPass = pwdOld

        // The subscription is tied to the activity's destroy event, so the stream ends if the
        // screen is destroyed before the response arrives.
        RetrofitFactory.getInstence().create(UserService::class.java)
            .updatePwd(pwd)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this@UpdatePwdActivity) {

                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("密码修改成功")
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
