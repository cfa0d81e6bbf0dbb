/*
 * Lists notice types and opens NoticeActivity for the tapped type, passing its id and name. The
 * list is not paged: every fetch replaces all rows. A fetch runs on each resume as well as on
 * pull-to-refresh, so the list is fetched again when the user comes back from a notice screen.
 */
package com.zenbeza.pangu.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.NoticeService
import com.zenbeza.pangu.retrofit.model.NoticeType
import com.zenbeza.pangu.ui.adapter.NoticeTypeAdapter
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import kotlinx.android.synthetic.main.activity_notice_type.*

class NoticeTypeActivity : BaseActivity() {

    // Not private, unlike NoticeActivity's adapter; each successful fetch replaces its rows in
    // place.
    val adapter = NoticeTypeAdapter(arrayListOf())

    override fun initData() {
        setTitle("消息中心")
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener)
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.useDefaultLoadMore()
        mRvList.setSwipeItemClickListener(object : SwipeItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // Reads the row at tap time, so it relies on adapter.list matching what is drawn;
                // this holds because every change is followed by notifyDataSetChanged.
                NoticeActivity.start(this@NoticeTypeActivity, adapter.list[position].id, adapter.list[position].name)
            }
        })
        mRvList.adapter = adapter
        // Shows the spinner up front; both callbacks in list turn it off.
        mRefreshLayout.setRefreshing(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the front, not only the first, so each visit fetches the types
        // again.
        list()
    }

    private val mOnRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            list()
        }
    }

    private fun list() {
        RetrofitFactory.getInstence()
                .create(NoticeService::class.java)
                .typeList()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<NoticeType>>() {
                    override fun onSuccees(t: BaseEntity<List<NoticeType>>) {
                        mRefreshLayout.setRefreshing(false)
                        if (t.data != null && t.data.isNotEmpty()) {
                            mRefreshLayout.visibility = View.VISIBLE
                            // A full replace: e.g. five shown types and a response of three leave
                            // three rows.
                            adapter.list.clear()
                            adapter.list.addAll(t.data)
                            adapter.notifyDataSetChanged()
                        } else {
                            // An empty or failed response hides the list until a later one
                            // brings types.
                            mRefreshLayout.visibility = View.GONE
                        }
                    }

                    override fun onFailure(error: String) {
                        mRefreshLayout.visibility = View.GONE
                        mRefreshLayout.setRefreshing(false)
                        // Shows the server's error text as is.
                        showToast(error)
                    }
                })
    }

    // Same layout as NoticeActivity, so both screens use the same mRefreshLayout and mRvList
    // views.
    override fun getContentLayout(): Int {
        return R.layout.activity_notice_type
    }


    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, NoticeTypeActivity::class.java))
        }
    }
}
