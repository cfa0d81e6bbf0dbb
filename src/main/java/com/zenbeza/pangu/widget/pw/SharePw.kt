package com.zenbeza.pangu.widget.pw

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.zenbeza.pangu.R

/**
 * Popup at the bottom of the screen offering the share platforms. A pick closes it and reports
 * "WEIXIN", "WEIXIN_CIRCLE" or "SINA" to the callback.
 */
class SharePw(activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.pw_share, null),
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    private var callBack: ((String) -> Unit)? = null

    init {
        // A background lets a touch outside the popup close it.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
        pick(R.id.mTvWeixin, "WEIXIN")
        pick(R.id.mTvWeixinCircle, "WEIXIN_CIRCLE")
        pick(R.id.mTvSina, "SINA")
        contentView.findViewById<View>(R.id.mTvCancel).setOnClickListener { dismiss() }
    }

    private fun pick(id: Int, type: String) {
        contentView.findViewById<View>(id).setOnClickListener {
            dismiss()
            callBack?.invoke(type)
        }
    }

    fun setOnDataCallBack(callBack: (String) -> Unit) {
        this.callBack = callBack
    }

    fun showPopupWindow(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }
}
