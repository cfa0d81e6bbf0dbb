package com.zenbeza.pangu.ui.base

import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.zenbeza.pangu.R
import com.zenbeza.pangu.utils.ActivityPageManager

/**
 * Base of every screen: sets the layout from getContentLayout(), then runs initData(); the title
 * set with setTitle shows in the title bar's mTvTitle (mTxtTitle in the tab title bar), and mIvBack
 * closes the screen.
 */
abstract class BaseActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityPageManager.get().addActivity(this)
        val layout = getContentLayout()
        if (layout != 0) setContentView(layout)
        findViewById<View>(R.id.mIvBack)?.setOnClickListener { finish() }
        initData()
    }

    open fun getContentLayout(): Int = 0

    open fun initData() {}

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        (findViewById<TextView>(R.id.mTvTitle) ?: findViewById<TextView>(R.id.mTxtTitle))?.text = title
    }

    /** Sets the title; showBack false hides the back button. */
    fun setTitle(title: String, showBack: Boolean) {
        setTitle(title)
        findViewById<View>(R.id.mIvBack)?.visibility = if (showBack) View.VISIBLE else View.GONE
    }

    fun showToast(msg: CharSequence) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun showToast(@StringRes msg: Int) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        ActivityPageManager.get().removeActivity(this)
        super.onDestroy()
    }
}
