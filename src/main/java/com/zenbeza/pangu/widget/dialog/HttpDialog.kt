package com.zenbeza.pangu.widget.dialog

import android.app.Dialog
import android.content.Context
import com.zenbeza.pangu.R

/**
 * The loading dialog shown while a request runs. Only the back key closes it (not a touch
 * outside); closing it that way tells the CancelInterface.
 */
class HttpDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var mCancelInterface: CancelInterface? = null

    init {
        setContentView(R.layout.dialog_http)
        setCanceledOnTouchOutside(false)
        setOnCancelListener { mCancelInterface?.onCancel() }
    }

    fun setmCancelInterface(cancelInterface: CancelInterface) {
        mCancelInterface = cancelInterface
    }

    interface CancelInterface {
        fun onCancel()
    }
}
