/*
 * Shows a toast from text or a string resource, always long and centred on screen. The View
 * overloads take the view's context and pass it on to the Context ones.
 */
package com.zenbeza.pangu.utils

import android.content.Context
import android.support.annotation.StringRes
import android.view.Gravity
import android.view.View
import android.widget.Toast

/**
 * 说明:toast封装
 */
object IToast {
    fun show(context: Context, msg: CharSequence) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun show(context: Context, @StringRes stringId: Int) {
        val toast = Toast.makeText(context, stringId, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun show(view: View, msg: CharSequence) = show(view.context, msg)

    fun show(view: View, @StringRes stringId: Int) = show(view.context, stringId)
}
