/*
 * Keeps every link the page follows inside the same WebView by loading it there and returning
 * true.
 */
package com.zenbeza.pangu.ui.my.activity

import android.webkit.WebView
import android.webkit.WebViewClient

class NewsWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
