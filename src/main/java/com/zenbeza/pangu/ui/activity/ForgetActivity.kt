/*
 * Password-reset screen. forget checks the inputs in a fixed order and stops at the first failure
 * with a toast, then posts the phone, password and code through UserService.forget and closes on
 * success. sendCode checks the phone and requests a code of type 2, and on success runs a
 * 60-second countdown on the send button. Both requests are bound to DESTROY. The countdown is not
 * bound; it is held in mdDisposable and disposed before a restart and in onDestroy.
 */
package com.zenbeza.pangu.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONRegister
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.StringUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_forget.*

import java.util.concurrent.TimeUnit

class ForgetActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen from any Context. If the Context is not an Activity, the platform may
         * need a new-task flag.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ForgetActivity::class.java))
        }
    }

    /**
     * Holds the running countdown. It stays null until the first code request succeeds.
     */
    var mdDisposable: Disposable? = null

    override fun getContentLayout(): Int = R.layout.activity_forget

    override fun initData() {

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init()

        mIvBack.setOnClickListener { finish() }

        mTvBtn.setOnClickListener {
            forget()
        }


        mTvSendCode.setOnClickListener {

            sendCode()
        }

    }


    /**
     * Order of checks: phone present, phone valid, code, password, repeated password, length,
     * match. The first failure shows a toast and returns without a request.
     */
    private fun forget() {
        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            showToast("请填写手机号码")
            return
        }
        if (!StringUtils.isMobile(mEtPhone.text.toString())) {
            showToast(R.string.phone_not_null)
            return
        }

        val verCode = mEtCode.text.toString().trim()

        if (TextUtils.isEmpty(verCode)) {
            showToast("请填写验证码")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        // oldPwd holds the second entry of the new password, which must equal pwd below.
        val oldPwd = mEtOldPwd.text.toString().trim()
        if (TextUtils.isEmpty(pwd)) {
            showToast("请设置登录密码")
            return
        }
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请再次输入登录密码")
            return
        }
        // Length must be 6 to 16 after trimming. For example, "abc12" (5) is rejected and a
        // 16-character password passes.
        if (TextUtils.isEmpty(pwd) || (pwd.length < 6 || pwd.length > 16)) {
            showToast(R.string.password_login)
            return
        }
        // The comparison uses the trimmed strings, so trailing spaces in either field do not cause
        // a mismatch.
        if (pwd != oldPwd) {
            showToast("二次密码不一致")
            return
        }

        // The phone is sent as typed, without trimming, while the code and password are trimmed.
        var json = JSONRegister()
        json.phone = mEtPhone.text.toString()
        json.password = pwd
        json.verCode = verCode
        // bindUntilEvent ends the subscription at DESTROY, so the callbacks below do not run
        // against a destroyed screen.
        RetrofitFactory.getInstence().create(UserService::class.java)
                .forget(json)
                .compose(Transformer.setThread())
                .bindUntilEvent(this@ForgetActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@ForgetActivity) {
                    // finish runs only after the server reports success. On failure the screen
                    // stays open with the inputs kept.
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("重置密码成功")
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })


    }


    @SuppressLint("SetTextI18n")
    private fun sendCode() {
        //校验手机号码
        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            showToast("请填写手机号码")
            return
        }
        if (!StringUtils.isMobile(mEtPhone.text.toString())) {
            showToast(R.string.phone_not_null)
            return
        }

        // The button is disabled only after success, so a failed request leaves it usable for a
        // retry.
        RetrofitFactory.getInstence()
                .create(UserService::class.java)
                .sendCode(mEtPhone.text.toString(), 2)
                .compose(Transformer.setThread())
                .bindUntilEvent(this@ForgetActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {

                        mTvSendCode.isEnabled = false
                        //计时器
                        mdDisposable?.dispose()
                        // Any earlier countdown is disposed first so two timers never write the
                        // label. intervalRange(0, 61, 0, 1s) emits 0 through 60, the first at
                        // once. The label therefore reads 60S, 59S … 0S over 60 seconds, and then
                        // completion re-enables the button.
                        mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext { t ->

                                    mTvSendCode.text = "${60 - t}S"
                                }.doOnComplete {
                                    // Restores the button so another code can be requested.
                                    mTvSendCode.isEnabled = true
                                    mTvSendCode.text = "获取验证码"

                                }.subscribe()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)

                    }
                })


    }

    /**
     * The countdown was not bound to the lifecycle, so it is disposed here to stop it from
     * updating views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()


        mdDisposable?.run {
            this.dispose()
        }

    }
}
