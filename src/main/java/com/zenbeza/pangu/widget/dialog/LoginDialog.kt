package com.zenbeza.pangu.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.activity.LoginActivity

/**
 * Tells the user to log in first. Its login button opens LoginActivity; closing it, by its close
 * button or by back, runs the close listener.
 */
class LoginDialog(activity: Activity) : Dialog(activity, R.style.CustomDialog) {

    private var onClose: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_login)
        findViewById<View>(R.id.mBtnLogin).setOnClickListener {
            dismiss()
            LoginActivity.start(activity)
        }
        findViewById<View>(R.id.mBtnClose).setOnClickListener { cancel() }
        setOnCancelListener { onClose?.invoke() }
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }
}
