/*
 * Shows the order tab: a title bar with a notice button, plus three entries that each open the
 * order list for a numeric kind. onViewCreated looks up views by id and wires their clicks.
 * onHiddenChanged restyles the status bar each time the tab is shown.
 */
package com.zenbeza.pangu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.activity.NoticeTypeActivity
import com.zenbeza.pangu.ui.base.BaseFragment
import com.zenbeza.pangu.ui.order.activity.OrderListActivity

class OrderFragment : BaseFragment() {
    companion object {
        fun newInstance(): OrderFragment {
            val bundle = Bundle()
            val fragment = OrderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's own view is already set when onViewCreated runs, so the lookups by id on
        // this.view succeed here.
        this.view!!.findViewById<TextView>(R.id.mTxtTitle).text = "订单"
        this.view!!.findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.news)
        this.view!!.findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            NoticeTypeActivity.start(context!!)
        }
        this.view!!.findViewById<TextView>(R.id.mTvAlreadyUsed).setOnClickListener {
            // The integer selects which list opens: 2 for the already-used entry, 1 for not used
            // and 3 for history, as the view ids pair them.
            OrderListActivity.start(this.activity!!, 2)
        }
        this.view!!.findViewById<TextView>(R.id.mTvNotUsed).setOnClickListener {
            OrderListActivity.start(this.activity!!, 1)
        }
        this.view!!.findViewById<TextView>(R.id.mTvHistory).setOnClickListener {
            OrderListActivity.start(this.activity!!, 3)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // This is reapplied on each show, so this tab's status bar color and window fitting
            // replace whatever the previously shown fragment set.
            ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_title)
                .init()
        }
    }
}
