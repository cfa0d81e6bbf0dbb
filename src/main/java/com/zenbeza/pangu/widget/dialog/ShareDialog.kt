package com.zenbeza.pangu.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.zenbeza.pangu.R

/**
 * The share choices at the bottom of the screen: a tap hands "WEIXIN", "WEIXIN_CIRCLE" or "SINA"
 * to the callback set with setOnChoose and closes the popup; 取消 only closes it.
 */
class ShareDialog(activity: Activity) {
    private var onChoose: ((String) -> Unit)? = null
    private val popup: PopupWindow

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pw_share, null)
        popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(0))
        choice(view, R.id.mTvWeixin, "WEIXIN")
        choice(view, R.id.mTvWeixinCircle, "WEIXIN_CIRCLE")
        choice(view, R.id.mTvSina, "SINA")
        view.findViewById<View>(R.id.mTvCancel).setOnClickListener { popup.dismiss() }
    }

    private fun choice(view: View, id: Int, result: String) {
        view.findViewById<View>(id).setOnClickListener {
            popup.dismiss()
            onChoose?.invoke(result)
        }
    }

    fun setOnChoose(cb: (String) -> Unit) {
        onChoose = cb
    }

    fun show(anchor: View) {
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }
}
