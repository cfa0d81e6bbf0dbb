package com.zenbeza.pangu.ui.order.activity

import android.view.View

/**
 * Shared click handler that does nothing, used to clear a view's previous click action.
 */
object NoopClickListener : View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {

    }
}
