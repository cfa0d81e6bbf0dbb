/*
 * A confirmation dialog with cancel and confirm buttons, whose content text and confirm label can
 * be replaced. show() inflates the layout into a separate Dialog with the CustomDialog style and
 * shows that Dialog, not this instance. hide() dismisses that separate Dialog. Confirm runs the
 * registered listener first and then hides.
 */
package com.zenbeza.pangu.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.pangu.R

/**
 * 说明:自定义dialog
 */
class MyDialog(var mContext: Activity, var content: String = "", var right: String = "") : Dialog(mContext) {

    /**
     * Must be set with setOnBtnClickListener before confirm is tapped, or reading it throws.
     */
    private lateinit var OnBtnClickListener: () -> Unit

    fun setOnBtnClickListener(listener: () -> Unit) { OnBtnClickListener = listener }


    override fun show() {
        // Inflated with no parent, so the layout parameters come from setContentView below.
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog, null)
        loadingDialog = Dialog(mContext, R.style.CustomDialog)
        // When content or the label is empty, the text set in the layout stays.
        if (!TextUtils.isEmpty(content)) {
            val tv = view.findViewById<TextView>(R.id.mTvContent)
            tv.text = content
        }

        view.findViewById<View>(R.id.mBtnCancel).setOnClickListener { hide() }

        if (!TextUtils.isEmpty(right)) {
            val mBtnConfirm = view.findViewById<TextView>(R.id.mBtnConfirm)
            mBtnConfirm.text = right
        }
        // The listener runs before hide(), so it still sees the dialog open.
        view.findViewById<View>(R.id.mBtnConfirm).setOnClickListener {
            OnBtnClickListener()
            hide()
        }
        // Replaces the window's default background, so only the layout's own drawing shows.
        loadingDialog!!.window!!.setBackgroundDrawable(BitmapDrawable())
        loadingDialog!!.setContentView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        loadingDialog!!.show()

    }

    override fun hide() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

    companion object {
        /**
         * All instances share this, so hide() on any MyDialog dismisses the one shown last and lets
         * it go.
         */
        internal var loadingDialog: Dialog? = null
    }
}
