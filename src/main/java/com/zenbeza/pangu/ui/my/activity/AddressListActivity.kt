/*
 * Shows the user's saved addresses and opens AddAddressActivity in ADD mode from either the header
 * button or the empty-state text. initData only sets up the views and the adapter; the addresses
 * themselves are loaded in onResume. That way the list is fetched on first show and again each
 * time the user comes back, such as after adding an address. Each load either replaces the
 * adapter's listDate completely or hides the list when none are returned.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.AddressListAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

class AddressListActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_address_list
    }

    /**
     * Backed by listDate, which list() clears and refills on each non-empty load.
     */
    val adapter = AddressListAdapter(mutableListOf())
    override fun initData() {
        setTitle("地址管理")
        findViewById<TextView>(R.id.mTxtRight).text = "添加新地址"
        this@AddressListActivity.findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener {
            // Passes the name of the ADD enum constant as a string.
            AddAddressActivity.start(this@AddressListActivity,HttpConfig.ActivityType.ADD.name)
        }

        findViewById<TextView>(R.id.mTvEmpty).text = "目前还没有添加使用人地址\n添加地址"
        findViewById<TextView>(R.id.mTvEmpty).setOnClickListener {
            AddAddressActivity.start(this@AddressListActivity,HttpConfig.ActivityType.ADD.name)
        }

        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).layoutManager =
                LinearLayoutManager(this)
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).useDefaultLoadMore()
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).addItemDecoration(
            DefaultItemDecoration(ContextCompat.getColor(this, R.color.divider), 0,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1F,resources.displayMetrics).toInt())
        )
        findViewById<SwipeMenuRecyclerView>(R.id.mRvList).adapter = adapter

    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in initData picks up addresses added in AddAddressActivity
        // once it finishes and this screen resumes.
        list()
    }

    private fun list(){
        RetrofitFactory.getInstence().create(AddressService::class.java)
            .list()
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Address>>(){
                override fun onSuccees(t: BaseEntity<List<Address>>) {
                    if(!t.data.isNullOrEmpty()){
                        this@AddressListActivity.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).visibility = View.VISIBLE
                        // Clearing first keeps repeated onResume loads from appending the same
                        // addresses twice.
                        this@AddressListActivity.adapter.listDate.clear()

                        this@AddressListActivity.adapter.listDate.addAll(t.data!!)
                        this@AddressListActivity.adapter.notifyDataSetChanged()
                    }else{
                        // When the server returns no addresses, only the list's visibility
                        // changes; listDate keeps whatever the previous load put there.
                        this@AddressListActivity.findViewById<SwipeMenuRecyclerView>(R.id.mRvList).visibility = View.GONE
                    }
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }

            })
    }

    companion object {

        fun start(context: Context) {

            val intent = Intent(context, AddressListActivity::class.java)
            // A plain startActivity is used because no result is expected; changes show up through
            // the reload in onResume.
            context.startActivity(intent)
        }
    }
}
