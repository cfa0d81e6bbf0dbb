package com.zenbeza.pangu.ui.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*

/** Shows one web page (e.g. the service agreement) under a title. */
class WebViewActivity : BaseActivity() {

    override fun getContentLayout(): Int = R.layout.activity_webview

    override fun initData() {
        setTitle(intent.getStringExtra("title"))
        // Links open inside this screen instead of a browser.
        mWebView.webViewClient = WebViewClient()
        mWebView.loadUrl(intent.getStringExtra("url"))
    }

    companion object {
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
