/*
 * Lists the user's saved addresses so one can be picked and handed back to the calling activity as
 * a result. start() opens the page for a result with request code 10002. Tapping a row returns
 * that address as JSON under "address" with result code 10002, then closes the page. The list is
 * fetched again in every onResume, so an address created through AddAddressActivity shows up on
 * return. The header button and the empty-state text both open AddAddressActivity.
 */
package com.zenbeza.pangu.ui.order.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.activity.AddAddressActivity
import com.zenbeza.pangu.ui.my.adapter.AddressListAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

class SelectAddressActivity : BaseActivity() {

    /**
     * The list is shared by two paths: list() refills it, and the click listener reads it by
     * position. The row a user taps therefore matches the most recently loaded data.
     */
    val adapter = AddressListAdapter(java.util.ArrayList<Address>())

    override fun getContentLayout(): Int {
        return R.layout.activity_address_list
    }

    override fun initData() {
        setTitle("地址管理")
        findViewById<TextView>(R.id.mTxtRight).text = "添加新地址"
        // The header's right-hand button and the empty-state text both start AddAddressActivity in
        // ADD mode. The new address shows up through the onResume reload, not through a result.
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AddAddressActivity.start(this@SelectAddressActivity,HttpConfig.ActivityType.ADD.name)
            }
        })
        findViewById<TextView>(R.id.mTvEmpty).text = "目前还没有添加使用人地址\n添加地址"
        findViewById<TextView>(R.id.mTvEmpty).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AddAddressActivity.start(this@SelectAddressActivity,HttpConfig.ActivityType.ADD.name)
            }

        })

        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).useDefaultLoadMore()

        // Draws a divider 1dp high between rows, converted from dp to pixels for the current
        // screen density.
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).addItemDecoration(
                DefaultItemDecoration(ContextCompat.getColor(this, R.color.divider), 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, resources.displayMetrics).toInt()))
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).setSwipeItemClickListener(object : SwipeItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                val intent = Intent()
                // The chosen Address is serialised with fastjson, and the caller must parse it
                // back from the "address" extra. The result code 10002 matches the request code
                // used in start().
                intent.putExtra("address", JSON.toJSONString(adapter.listDate[position]))
                setResult(10002, intent)
                finish()
            }
        })
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).adapter = adapter

    }

    /**
     * The fetch runs on every resume, not just the first one, so the list is current after
     * returning from the add page.
     */
    override fun onResume() {
        super.onResume()
        list()
    }


    private fun list() {
        RetrofitFactory.getInstence().create(AddressService::class.java)
                .list()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : BaseObserver<List<Address>>() {
            override fun onSuccees(t: BaseEntity<List<Address>>) {
                // For a non-empty result the adapter's list is cleared and refilled in place, then
                // redrawn. For an empty result only the list view is hidden, and the adapter's
                // previous rows stay in memory.
                if (t.data.isNotEmpty()) {
                    findViewById<SwipeMenuRecyclerView>(R.id.mRvList).visibility = View.VISIBLE
                    adapter.listDate.clear()
                    adapter.listDate.addAll(t.data)
                    adapter.notifyDataSetChanged()
                } else {
                    findViewById<SwipeMenuRecyclerView>(R.id.mRvList).visibility = View.GONE
                }
            }

            override fun onFailure(error: String) {
                showToast(error)
            }
        })
    }

    companion object {
        /**
         * This takes an Activity rather than a Context because startActivityForResult is only
         * available on an Activity. The chosen address comes back through the caller's
         * onActivityResult.
         */
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, SelectAddressActivity::class.java),10002)
        }
    }
}
