package com.zenbeza.pangu.widget.dialog

import android.app.Activity
import android.support.v7.app.AlertDialog

/**
 * Asks to confirm content; the confirm button runs the listener set with setOnConfirmListener.
 */
class ConfirmDialog(private val activity: Activity, private val content: String, private val confirmText: String) {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
                .setMessage(content)
                .setNegativeButton("取消", null)
                .setPositiveButton(confirmText) { _, _ -> onConfirm?.invoke() }
                .show()
    }
}
