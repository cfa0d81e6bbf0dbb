/*
 * Shows the notices of one type in a paged list. initData reads the type from the intent, wires
 * pull-to-refresh, load-more and item taps, then asks for page 1. Refresh and load-more only move
 * the shared page counter and call list. list fetches that page and either replaces the adapter's
 * rows (page 1) or appends to them. Tapping a row opens NoticeDetailActivity and marks the row
 * read locally, without a reload.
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
import com.zenbeza.pangu.retrofit.model.Notice
import com.zenbeza.pangu.ui.adapter.NoticeAdapter
import com.zenbeza.pangu.ui.base.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.activity_notice_type.*

class NoticeActivity : BaseActivity() {

    // Starts empty; list changes adapter.list in place and then notifies, so the adapter keeps one
    // list object for the life of the screen.
    private val adapter = NoticeAdapter(arrayListOf())

    // Read once in initData; it is -1 when the intent carries no typeId, and -1 is still sent to
    // the server as is.
    private var typeId = -1
    // Counts from 1; e.g. after two load-mores it is 3, and if page 3 fails onFailure steps it
    // back to 2.
    private var page = 1

    override fun initData() {
        // These keys must match the ones that start in the companion writes.
        typeId = intent.getIntExtra("typeId", -1)
        val typeName = intent.getStringExtra("typeName")
        setTitle(typeName)

        mIvEmpty.setImageResource(R.mipmap.img_not_notice)
        mTvEmpty.text = "目前还没有消息"

        mRefreshLayout.setOnRefreshListener(mOnRefreshListener)

        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener(mLoadMoreListener)
        mRvList.setSwipeItemClickListener(object : SwipeItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                NoticeDetailActivity.start(this@NoticeActivity, adapter.list[position].id)
                // Only turns 0 into 1 and redraws that one row; the detail screen sends the read
                // request to the server, so the list needs no reload to show the row as read.
                if (adapter.list[position].isRead == 0) {
                    adapter.list[position].isRead = 1
                    adapter.notifyItemChanged(position)
                }
            }
        })
        mRvList.adapter = adapter
        list()
    }


    private val mOnRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            page = 1
            list()
        }
    }

    private val mLoadMoreListener = object : SwipeMenuRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
            page++
            list()
        }
    }


    // Fetches the current page for typeId and updates the list on the thread that
    // Transformer.setThread sets; its callbacks stop once the activity is destroyed.
    private fun list() {
        // The page this request asks for: a refresh may reset page before a load-more answers.
        val requested = page
        RetrofitFactory.getInstence()
                .create(NoticeService::class.java)
                .list(typeId, page)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Notice>>() {
                    override fun onSuccees(t: BaseEntity<List<Notice>>) {
                        mRefreshLayout.setRefreshing(false)
                        if (t.data != null && t.data.isNotEmpty()) {
                            mRefreshLayout.visibility = View.VISIBLE
                            if (requested == 1) {
                                adapter.list.clear()
                            }
                            // Example: a first page of ten items and a second of ten give 20 rows;
                            // a later refresh clears them and starts again from the new page 1.
                            adapter.list.addAll(t.data)
                            adapter.notifyDataSetChanged()
                            // The first flag says the list is not empty and the second keeps
                            // paging open, so load-more stays armed even when this page is short.
                            mRvList.loadMoreFinish(false, true)
                        } else {
                            mRvList.loadMoreFinish(requested == 1, false)
                            // An empty later page only ends load-more, the footer saying there is
                            // no more, and keeps what is shown. An empty first page hides the
                            // whole list.
                            if (requested == 1) {
                                mRefreshLayout.visibility = View.GONE
                            }
                        }
                    }

                    // A failed load-more steps the page back and leaves paging open, so the next
                    // scroll asks for that page again; a failed page 1 ends paging.
                    override fun onFailure(error: String) {
                        mRefreshLayout.setRefreshing(false)
                        mRvList.loadMoreFinish(requested == 1, true)
                        if (page > 1) page--
                        showToast(error)
                        if (requested == 1) {
                            mRefreshLayout.visibility = View.GONE
                        }
                    }
                })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_notice_type
    }


    companion object {

        /**
         * initData reads both extras back, and typeName becomes the screen title.
         */
        fun start(context: Context, typeId: Int, typeName: String) {
            val intent = Intent(context, NoticeActivity::class.java)
            intent.putExtra("typeId", typeId)
            intent.putExtra("typeName", typeName)
            context.startActivity(intent)
        }
    }
}
