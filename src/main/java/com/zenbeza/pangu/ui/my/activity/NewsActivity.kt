/*
 * Shows a paged news list that loads more rows as the user scrolls. pageIndex is the state shared
 * by the load-more listener and loadNews. The listener increments it before each request, and the
 * response handlers use it to decide whether to replace or append rows and to roll it back on
 * failure. Tapping a row turns that News item into JSON and passes it to NewsDetailActivity.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.NewsService
import com.zenbeza.pangu.retrofit.model.News
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.NewsAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : BaseActivity() {
    companion object {
        fun start(mContext: Context) {
            mContext.startActivity(Intent(mContext, NewsActivity::class.java))
        }
    }

    var adapter: NewsAdapter = NewsAdapter(mutableListOf())
    // The 1-based page number of the latest request; page 1 means a fresh list.
    var pageIndex = 1

    // Requests the page in pageIndex and merges the result into the adapter's list; callbacks stop
    // once the activity is destroyed.
    private fun loadNews() {
        RetrofitFactory.getInstence().create(NewsService::class.java)
                .list(pageIndex)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<News>>(this) {
                    override fun onFailure(error: String) {
                        // A failed page 1 hides the list. A failed later page keeps the rows
                        // already loaded and is asked for again by the next load-more.
                        mRvList.loadMoreFinish(pageIndex == 1, true)
                        // Example: if page 3 fails, pageIndex drops back to 2, so the next
                        // load-more raises it to 3 and asks for that page again.
                        if (pageIndex > 1) pageIndex-- else mRvList.visibility = View.GONE
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<List<News>>) {
                        val news = t.data

                        // Null or empty data ends paging, the footer saying there is no more. On
                        // page 1 it also hides and empties the list so old rows do not stay on
                        // screen.
                        if (news == null || news.isEmpty()) {
                            mRvList.loadMoreFinish(pageIndex == 1, false)
                            if (pageIndex == 1) {
                                mRvList.visibility = View.GONE
                                adapter.list.clear()
                                adapter.notifyDataSetChanged()
                            }
                            return
                        }
                        if (pageIndex == 1) {
                            // Page 1 replaces the current rows, and later pages append to them.
                            adapter.list.clear()
                        }
                        adapter.list.addAll(news)
                        adapter.notifyDataSetChanged()
                        // Passing false, true tells the footer that data arrived and more may
                        // follow, so reaching the end again fires load-more.
                        mRvList.loadMoreFinish(false, true)
                    }
                })
    }

    override fun getContentLayout(): Int = R.layout.activity_news

    override fun initData() {
        setTitle("资讯")
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener { pageIndex++; loadNews() }
        // The third argument is 10sp converted to pixels with this screen's display metrics.
        mRvList.addItemDecoration(DefaultItemDecoration(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()))
        mRvList.setSwipeItemClickListener { _, position ->
            NewsDetailActivity.launch(this, JSON.toJSONString(adapter.list[position]))
        }
        mRvList.adapter = adapter

        loadNews()
    }
}
