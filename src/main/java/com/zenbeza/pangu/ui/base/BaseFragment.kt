/*
 * Lets each subclass supply its view through onCreateFragmentView, which onCreateView calls with
 * the same arguments, and adds a short toast helper.
 */
package com.zenbeza.pangu.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Base of the tab fragments: the view comes from onCreateFragmentView.
 */
abstract class BaseFragment : RxFragment() {

    abstract fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateFragmentView(inflater, container, savedInstanceState)

    /**
     * context is null while the fragment is not attached, so call this only while attached.
     */
    fun showToast(msg: CharSequence) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
