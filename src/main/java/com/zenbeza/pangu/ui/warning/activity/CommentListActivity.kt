/*
 * Shows paged comments for one product, with pull-to-refresh and scroll-to-load-more. Both refresh
 * and load-more go through list(), which requests the current pageIndex. Page 1 replaces the rows,
 * and later pages append to them. After each response, the load-more footer is told whether the
 * list is empty and whether more pages may follow.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.Comment
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.warning.adapter.CommentAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.activity_comment_list.*

class CommentListActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_comment_list
    }

    // Stays -1 when the activity is launched without the extra; that value is sent to the server
    // unchanged.
    private var productId = -1
    override fun initData() {
        productId = intent.getIntExtra("productId", -1)
        setTitle("评价")

        mTvEmpty.text = "暂无评价"

        mRefresh.setOnRefreshListener(mOnRefreshListener)
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener(mLoadMoreListener)
        mRvList.adapter = adapter

        // Setting isRefreshing does not fire the refresh listener. The spinner is therefore shown
        // by hand, and list() is called directly for the first load.
        mRefresh.isRefreshing = true
        list()
    }

    // Page 1 replaces the list and later pages append to it. Each response is handled as the page
    // it asked for, even when a refresh reset this value meanwhile.
    private var pageIndex = 1
    private val adapter = CommentAdapter(ArrayList())


    private val mOnRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            pageIndex = 1
            list()
        }
    }

    private val mLoadMoreListener = object : SwipeMenuRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
            pageIndex++
            list()
        }
    }

    private fun list() {
        // Snapshot of the page this call asked for. The callbacks use it instead of pageIndex,
        // which refresh or load-more may change before the reply arrives.
        val requested = pageIndex
        RetrofitFactory.getInstence().create(ProductService::class.java)
                .commentList(productId, pageIndex)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Comment>>() {
                    override fun onFailure(error: String) {
                        // The spinner is stopped on both failure and success. A failed load-more
                        // steps the page back and leaves paging open, so the next scroll asks for
                        // that page again; a failed page 1 ends paging.
                        mRefresh.isRefreshing = false
                        mRvList.loadMoreFinish(requested == 1, true)
                        if (pageIndex > 1) pageIndex--
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<List<Comment>>) {
                        mRefresh.isRefreshing = false
                        if (t.data != null && !t.data.isEmpty()) {
                            mRefresh.visibility = View.VISIBLE

                            if (requested == 1) {
                                adapter.list.clear()
                            }
                            adapter.list.addAll(t.data)
                            adapter.notifyDataSetChanged()
                        } else {
                            if (requested == 1) {
                                // An empty first page hides the refresh layout but leaves any
                                // earlier rows in the adapter.
                                mRefresh.visibility = View.GONE
                            }
                        }
                        // Reports an empty list only when a page-1 load leaves no rows. More pages
                        // are assumed only when a full page of HttpConfig.limit items came back.
                        // Example: with a limit of 10, receiving 10 items keeps paging open, while
                        // 7 items or null data ends it.
                        mRvList.loadMoreFinish(requested == 1 && adapter.list.isEmpty(), t.data?.size == HttpConfig.limit)
                    }
                })
    }


    companion object {
        /**
         * The product id travels in the "productId" extra that initData reads.
         */
        fun start(context: Context, productId: Int) {
            val intent = Intent(context, CommentListActivity::class.java)
            intent.putExtra("productId", productId)
            context.startActivity(intent)
        }
    }
}
