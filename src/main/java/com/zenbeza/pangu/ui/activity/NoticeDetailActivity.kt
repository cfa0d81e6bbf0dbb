/*
 * Shows one notice. initData takes its id from the intent and info fetches and displays it. info
 * calls read to report the notice to the server only when the fetched notice is still unread.
 */
package com.zenbeza.pangu.ui.activity

import android.content.Context
import android.content.Intent
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.NoticeService
import com.zenbeza.pangu.retrofit.model.Notice
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_notice_detail.*

class NoticeDetailActivity : BaseActivity() {

    override fun initData() {
        setTitle("详情")
        val id = intent.getIntExtra("id", -1)
        // Without an id there is nothing to load, so the screen closes at once.
        if (id == -1) {
            finish()
            return
        }

        info(id)
    }

    // The result is ignored because both callbacks are empty, so a failed read report leaves no
    // trace on screen.
    private fun read(id: Int) {
        RetrofitFactory.getInstence()
                .create(NoticeService::class.java)
                .read(id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccees(t: BaseEntity<String>) {
                    }

                    override fun onFailure(error: String) {
                    }
                })
    }

    // Unlike read, this passes the activity to BaseObserver.
    private fun info(id: Int) {
        RetrofitFactory.getInstence()
                .create(NoticeService::class.java)
                .info(id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<Notice>(this) {
                    override fun onSuccees(t: BaseEntity<Notice>) {
                        val item = t.data
                        mTvTitle.text = item.title
                        mTvTime.text = item.createAt
                        mTvContent.text = item.content
                        // Checks the server's flag, not the list row that NoticeActivity already
                        // changed, so an already-read notice causes no second request.
                        if (item.isRead == 0) {
                            read(item.id)
                        }
                    }

                    override fun onFailure(error: String) {

                    }
                })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_notice_detail
    }


    companion object {

        /**
         * The key "id" must match what initData reads; if the key is missing there, the id is -1
         * and the screen closes.
         */
        fun start(context: Context, noticeId: Int) {
            val intent = Intent(context, NoticeDetailActivity::class.java)
            intent.putExtra("id", noticeId)
            context.startActivity(intent)
        }
    }
}
