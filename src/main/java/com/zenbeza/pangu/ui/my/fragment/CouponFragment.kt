/*
 * Shows one status tab of coupons as a paged list. onCreateFragmentView finds the views, installs
 * the inner CouponAdapter over the fragment's own list and loads page 1. Each load-more raises
 * page and calls load again. load merges the reply into list, which the adapter reads directly,
 * and tells the SwipeMenuRecyclerView whether more pages may follow. Requests are bound to
 * DESTROY_VIEW, so a reply is disposed once the views are gone.
 */
package com.zenbeza.pangu.ui.my.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.CouponService
import com.zenbeza.pangu.retrofit.model.Coupon
import com.zenbeza.pangu.ui.base.BaseFragment

/**
 * One coupon tab: type 1 未使用, 2 已使用, 3 已过期. Pages CouponService.list(type, page), 20 a page.
 */
class CouponFragment : BaseFragment() {
    companion object {
        fun newInstance(type: Int): CouponFragment {
            val fragment = CouponFragment()
            // The tab type is kept in the arguments, so it survives re-creation of the fragment;
            // load reads it back with arguments!!.
            fragment.arguments = Bundle().apply { putInt("type", type) }
            return fragment
        }
    }

    /**
     * This list is shared: load fills it and CouponAdapter reads it. It lives on the fragment, so
     * it outlives any single view.
     */
    private val list = mutableListOf<Coupon>()
    private var page = 1
    private lateinit var mRvList: SwipeMenuRecyclerView
    private lateinit var mTvEmpty: TextView

    override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_coupon, container, false)
        mRvList = view.findViewById(R.id.mRvList)
        mTvEmpty = view.findViewById(R.id.mTvEmpty)
        mRvList.layoutManager = LinearLayoutManager(context)
        // Turns on the library's built-in load-more footer.
        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener {
            page++
            load()
        }
        mRvList.adapter = CouponAdapter()
        // page is reset to 1 because page and list are fields that keep their values when the view
        // is rebuilt.
        page = 1
        load()
        return view
    }

    private fun load() {
        RetrofitFactory.getInstence().create(CouponService::class.java)
            .list(arguments!!.getInt("type"), page)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .subscribe(object : BaseObserver<List<Coupon>>() {
                override fun onSuccees(t: BaseEntity<List<Coupon>>) {
                    // A null data field is treated as an empty page.
                    val data = t.data ?: listOf()
                    // Page 1 replaces the list contents; every later page appends to them.
                    if (page == 1) list.clear()
                    list.addAll(data)
                    mRvList.adapter?.notifyDataSetChanged()
                    // The first argument says whether the list is empty, the second whether more
                    // may follow. With a limit of 20, a page of 20 keeps load-more on, and a page
                    // of 7 ends it.
                    mRvList.loadMoreFinish(list.isEmpty(), data.size >= HttpConfig.limit)
                    mTvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onFailure(error: String) {
                    // A failed later page is asked for again by the next load-more.
                    mRvList.loadMoreFinish(list.isEmpty(), true)
                    if (page > 1) page--
                    showToast(error)
                }
            })
    }

    /** A coupon: amount in yuan (amount is in fen), name, threshold and validity. */
    inner class CouponAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val coupon = list[position]
            val v = holder.itemView
            // For example, amount 1050 shows ¥10.5. A whole amount such as 2000 shows ¥20.0
            // because the Double is printed as it is.
            v.findViewById<TextView>(R.id.mTvAmount).text = "¥" + (coupon.amount / 100.0)
            v.findViewById<TextView>(R.id.mTvName).text = coupon.name
            v.findViewById<TextView>(R.id.mTvSill).text =
                if (coupon.sill > 0) "满" + (coupon.sill / 100.0) + "元可用" else "无门槛"
            // A missing start or end date becomes an empty string on its side of 至.
            v.findViewById<TextView>(R.id.mTvTime).text = "${coupon.startAt ?: ""} 至 ${coupon.endAt ?: ""}"
        }
    }
}
