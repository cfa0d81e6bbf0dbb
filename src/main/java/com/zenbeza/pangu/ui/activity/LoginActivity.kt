/*
 * Runs the login screen: it styles the status bar, starts VersionService, builds the tappable
 * agreement line and wires the forget, register and login buttons. A tap on login validates the
 * phone and password fields in order and stops at the first failure with a toast. Only then does
 * it send the trimmed phone, the AES-encrypted password and the JPush registration ID through
 * UserService. A successful reply stores the user through UserHelper, opens MainActivity and
 * closes this screen.
 */
package com.zenbeza.pangu.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONLogin
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.User
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.service.VersionService
import com.zenbeza.pangu.utils.AESUtil
import com.zenbeza.pangu.utils.ActivityPageManager
import com.zenbeza.pangu.utils.StringUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Read once at the end of initData and sent as pushId with every login request made from this
    // screen.
    private var registrationId: String? = null
    override fun initData() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .init()
        ActivityPageManager.get().finishOrtherActivity(LoginActivity::class.java)
        startService(
            Intent(
                this,
                VersionService::class.java
            )
        )
        // The first 7 characters are the lead-in text, so the span from index 7 to the end covers
        // only the bracketed agreement title.
        val spannableString =
            SpannableStringBuilder("登录即表示同意《盘古云医软件服务协议》")
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    this@LoginActivity,
                    "http://portal.example/api/v1/company/protocol",
                    "服务协议"
                )
            }

            // Draws the linked title in the app's blue with no underline, instead of the default
            // link style.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(
                    this@LoginActivity,
                    R.color.tv_blue
                )
                ds.isUnderlineText = false
            }
        }, 7, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The movement method is what routes taps to the ClickableSpan, and a highlight color of 0
        // is fully transparent, so nothing flashes on tap.
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance()
        mTvAgreement.highlightColor = 0
        mTvAgreement.text = spannableString
        mTvForget.setOnClickListener { ForgetActivity.start(this@LoginActivity) }
        mTvRegister.setOnClickListener { RegisterActivity.start(this@LoginActivity) }
        mTvLogin.setOnClickListener { login() }
        registrationId = JPushInterface.getRegistrationID(this)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_login
    }

    // Each check shows a toast and returns, so at most one message appears and no request is sent
    // unless all checks pass.
    private fun login() {
        if (TextUtils.isEmpty(mEtPhone.text.toString())) {
            showToast("请输入手机号码")
            return
        }
        if (!StringUtils.isMobile(mEtPhone.text.toString())) {
            showToast(R.string.phone_not_null)
            return
        }
        // Only leading and trailing spaces are removed; inner spaces stay part of the password.
        var password = mEtPwd.text.toString()
        /*只限制前后空格*/password = password.trim()
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码")
            return
        }
        // The length is checked after trimming, so "  abc12 " becomes "abc12" with length 5 and is
        // rejected, while anything from 6 to 16 characters passes.
        if (!TextUtils.isEmpty(password) && (password.length < 6 || password.length > 16)) {
            showToast(R.string.password_format_is_incorrect)
            return
        }
        var jsonLogin = JSONLogin();
        jsonLogin.phone = mEtPhone.text.toString().trim()
        // The field is read and trimmed again, which gives the same text that was validated above,
        // and it is encrypted before it leaves the device.
        jsonLogin.password = AESUtil.Encrypt(mEtPwd.text.toString().trim())
        jsonLogin.pushId = registrationId
        jsonLogin.deviceName = ""
        // Transformer sets the threads for the call, and bindUntilEvent disposes the subscription
        // on DESTROY, so neither callback runs after the screen is gone.
        RetrofitFactory.getInstence().create(UserService::class.java)
            .login(jsonLogin)
            .compose(Transformer.setThread<BaseEntity<User>>())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<User>(this) {
                override fun onSuccees(t: BaseEntity<User>) {
                    UserHelper.login(t.data)
                    MainActivity.start(this@LoginActivity)
                    // Finishing here drops the login screen, so Back from MainActivity does not
                    // return to it.
                    finish()
                }

                // Shows the message that BaseObserver passes for a failed request.
                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, LoginActivity::class.java)
            context.startActivity(starter)
        }
    }
}
