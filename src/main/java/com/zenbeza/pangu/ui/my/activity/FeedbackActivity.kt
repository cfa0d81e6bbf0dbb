/*
 * Collects free-text feedback and sends it as a JSONFaq body through ApiService.faq. The submit
 * button runs save(), which checks the text before any request is made. The activity closes only
 * after the server reports success; errors just show a toast, so the user can try again. The
 * request is bound to DESTROY so its callbacks stop once the screen is gone.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONFaq
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ApiService
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun initData() {
        setTitle("意见反馈")
        mTvBtn.setOnClickListener { save() }
    }

    private fun save() {
        // Because of trim(), input made only of spaces counts as empty and is rejected below with
        // a prompt, with no network call.
        val content = mEtContent.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            showToast("请填写反馈内容")
            return
        }

        val jsonFaq = JSONFaq()
        jsonFaq.content = content
        RetrofitFactory.getInstence().create(ApiService::class.java)
                .faq(jsonFaq)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@FeedbackActivity) {
                    // The screen closes only on this path. On failure the typed text stays in the
                    // field for another attempt.
                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("反馈成功")
                        finish()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_feedback
    }
}
