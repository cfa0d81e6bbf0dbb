package com.zenbeza.pangu.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object CommonUtils {

    /** Opens the dialer with the service hot-line filled in. */
    fun dial(context: Context) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")))
    }

    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
}
