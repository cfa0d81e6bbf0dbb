/*
 * Registration screen that checks the phone, verification code and password pair before posting a
 * JSONRegister to UserService.register. It can also request a verification code for the entered
 * phone and then lock the send button behind a 60-step countdown. The agreement line is made
 * clickable from its seventh character onward and opens the protocol page in WebViewActivity.
 * Network calls are bound to DESTROY, while the countdown's Disposable is kept in mdDisposable.
 * That Disposable is disposed before a new countdown starts and again in onDestroy.
 */
package com.zenbeza.pangu.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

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

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    // Holds the running countdown so that a repeated send or onDestroy can stop its ticks.
    private var mdDisposable: Disposable? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_register
    }

    override fun initData() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .keyboardEnable(true)
            .init()

        // The span starts at index 7, which is right after the seven leading characters "注册即表示同意",
        // so only 《…》 through the end of the string is clickable.
        val message = "注册即表示同意《盘古云医软件服务协议》"
        val spannable = SpannableStringBuilder(message)
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@RegisterActivity,
                        "http://app.provider.example/api/v1/company/protocol",
                        "服务协议"
                    )
                }

                // Tints the link blue with no underline, replacing the default link look.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.tv_blue)
                    ds.isUnderlineText = false
                }

            }, 7, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // ClickableSpan only gets taps with LinkMovementMethod set, and the transparent highlight
        // hides the pressed background.
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance()
        mTvAgreement.highlightColor = Color.TRANSPARENT
        mTvAgreement.text = spannable

        mTvLogin.setOnClickListener {
            finish()
        }

        mTvRegister.setOnClickListener {
            register()
        }

        mTvSendCode.setOnClickListener {
            sendCode()
        }
    }

    // Checks run in a fixed order and stop at the first failure with a toast: empty phone, invalid
    // phone, empty code, empty password, empty confirmation, then length, then mismatch.
    private fun register() {

        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            showToast("请填写手机号码")
            return
        }
        if (!StringUtils.isMobile(mEtPhone.text.toString())) {
            showToast(R.string.phone_not_null)
            return
        }

        val code = mEtCode.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            showToast("请填写验证码")
            return
        }

        val password1 = mEtPwd.text.toString().trim()
        val password2 = mEtOldPwd.text.toString().trim()

        if (TextUtils.isEmpty(password1)) {
            showToast("请设置登录密码")
            return
        }
        if (TextUtils.isEmpty(password2)) {
            showToast("请再次输入登录密码")
            return
        }

        // The password must be 6 to 16 characters after trimming: "abc12" (5) shows the length
        // message, and "abc123" passes on to the match check. Length is checked first, so a short
        // password gets that message even when the two entries differ.
        if (TextUtils.isEmpty(password1) || password1.length < 6 || password1.length > 16) {

            showToast(R.string.password_login)
        } else if (password1 != password2) {
            showToast("二次密码不一致")
        } else {

            val json = JSONRegister()
            json.phone = mEtPhone.text.toString()
            json.password = password1
            json.verCode = code
            val apiService = RetrofitFactory.getInstence().create(UserService::class.java)
            val observable = apiService.register(json)
                .compose(Transformer.setThread<BaseEntity<String>>())
            observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("注册账号成功")
                        // Closing on success returns to the screen that opened registration. A
                        // failure keeps the form filled in for another try.
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
        }
    }

    // Runs the same two phone checks as register before requesting a code.
    private fun sendCode() {

        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            showToast("请填写手机号码")
            return
        }
        if (!StringUtils.isMobile(mEtPhone.text.toString())) {
            showToast(R.string.phone_not_null)
            return
        }

        val apiService = RetrofitFactory.getInstence().create(UserService::class.java)
        val observable = apiService.sendCode(mEtPhone.text.toString(), 1)
            .compose(Transformer.setThread<BaseEntity<String>>())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccees(t: BaseEntity<String>) {

                    // The button is disabled only once the server accepts the request, so a failed
                    // request leaves it usable.
                    mTvSendCode.isEnabled = false
                    //倒计时60秒
                    mdDisposable?.dispose()
                    // intervalRange emits 0 through 60, one per second, with the first emission
                    // immediate. The label therefore reads 60S, 59S … 0S, and doOnComplete
                    // restores the button when 0S has shown for one second. Any earlier countdown
                    // is disposed first so two timers never write to the same label.
                    mdDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { aLong -> mTvSendCode.text = "${60 - aLong}S" }
                        .doOnComplete {
                            mTvSendCode.isEnabled = true
                            mTvSendCode.text = "获取验证码"
                        }
                        .subscribe()

                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks no longer touch the destroyed view.
        mdDisposable?.dispose()
    }
}
