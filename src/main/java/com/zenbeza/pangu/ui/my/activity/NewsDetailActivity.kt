/*
 * Shows one news item in a WebView and lets the user share it. `launch` passes the item to this
 * activity as JSON, and `initData` parses it back and builds a detail URL from the item's id.
 * `initData` then loads that URL and hands the same URL to a `ShareClickListener` on the title-bar
 * button. If the item is unread and tied to a message, `markRead` reports it to the server and, on
 * success, lowers the locally stored unread count. The activity also holds the share dialog and
 * the share result callback, so the listener can reuse one dialog across clicks.
 */
package com.zenbeza.pangu.ui.my.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.NoticeService
import com.zenbeza.pangu.retrofit.model.News
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.PreferencesManager
import com.zenbeza.pangu.widget.dialog.ShareDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_webview.*

class NewsDetailActivity : BaseActivity() {

    companion object {
        /**
         * The string must be a JSON form of `News`, because `initData` parses it back with
         * fastjson under the same "newsJson" key.
         */
        fun launch(context: Context, newsJson: String) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra("newsJson", newsJson)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_webview
    }

    // Null until the first share click; `ShareClickListener` creates it then and stores it here,
    // so later clicks reuse the same dialog.
    private var shareDialog: ShareDialog? = null


    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        setTitle("文章详情")
        // The extra key must match the one written in `launch`.
        val news = JSON.parseObject<News>(intent.getStringExtra("newsJson"), News::class.java)
        // For example, an item with id 42 gives a URL ending in "detail?id=42", and the same URL
        // is both loaded and shared.
        val url = "http://app.example/api/v1/news/detail?id=" + news.id
        // Unread news linked to a message is marked as read on the server
        if (news.isRead == 0 && news.msgId > 0)
            markRead(news.msgId)
        mImgRight.setImageResource(R.mipmap.share)
        // The listener gets the same url string as the WebView, so the shared link is the page
        // being shown.
        mFLRight.setOnClickListener(ShareClickListener(this, url, news))
        mWebView.settings.javaScriptEnabled = true
        mWebView.loadUrl(url)
        // Routes later link navigations through `NewsWebViewClient`, so they load in this WebView.
        mWebView.webViewClient = NewsWebViewClient()
    }

    private fun markRead(id: Int) {
        RetrofitFactory.getInstence().create(NoticeService::class.java)
                .read(id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccees(t: BaseEntity<String>) {
                        // The count defaults to 0 when nothing is stored and is lowered only when
                        // it is positive, so 3 becomes 2 but 0 stays 0.
                        var unRead = PreferencesManager.getInstance(this@NewsDetailActivity).get("unRead", 0)
                        if (unRead > 0) {
                            unRead -= 1
                            PreferencesManager.getInstance(this@NewsDetailActivity).put("unRead", unRead)
                        }
                    }

                    // A failed request leaves the stored unread count unchanged.
                    override fun onFailure(e: String) {
                    }
                })
    }

    fun setShareDialog(shareDialog: ShareDialog?) {
        this.shareDialog = shareDialog
    }

    fun getShareDialog(): ShareDialog? {
        return shareDialog
    }

    // Exposed so `ShareClickListener` can attach it to each `ShareAction` it starts.
    fun getShareListener(): UMShareListener {
        return shareListener
    }

    // Reports the share outcome as a toast for result, cancel and error; `onStart` shows nothing.
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {
            showToast("分享成功")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            showToast("分享取消了")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            showToast("分享失败")
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }
    }
}
