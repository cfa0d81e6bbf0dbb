/*
 * Shows the user's reports as a paged, pull-to-refresh list, with image upload and
 * swipe-to-delete. initData wires the listeners and loads page 1. Refresh, load-more and a
 * finished upload all go through list(), which reads the shared page counter to decide whether to
 * replace or append rows in adapter.list. delete() indexes that same list by adapter position and
 * removes the row only after the server confirms. Every request is bound to the activity's DESTROY
 * event.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ReportService
import com.zenbeza.pangu.retrofit.model.Report
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.ReportListAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

import java.io.File

import kotlinx.android.synthetic.main.activity_report_list.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ReportListActivity : BaseActivity() {

    /**
     * Starts empty; its list is the single source of rows that list() fills and delete() indexes
     * by position.
     */
    val adapter = ReportListAdapter(ArrayList(), this)

    /**
     * The page number starts at 1. A refresh or an upload resets it to 1, load-more increments it
     * before requesting, and a failed later page steps it back.
     */
    var page = 1

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ReportListActivity::class.java))
        }
    }

    /**
     * Pull-to-refresh always restarts from page 1, so list() will clear the existing rows before
     * adding.
     */
    private val mOnRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            page = 1
            list()
        }

    }

    /**
     * The counter moves first so list() requests the next page; onFailure in list() undoes this.
     */
    private val mLoadMoreListener = object : SwipeMenuRecyclerView.LoadMoreListener {
        override fun onLoadMore() {
            page += 1
            list()
        }

    }

    private val mSwipeMenuCreator = object : SwipeMenuCreator {

        // Adds a single full-height item, space_80 wide, to the right side only, so it sits at
        // menu position 0, which is what mMenuItemClickListener checks.
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, viewType: Int) {
            val width = resources.getDimensionPixelSize(R.dimen.space_80)
            val height = ViewGroup.LayoutParams.MATCH_PARENT

            val rightItem = SwipeMenuItem(this@ReportListActivity)
                    .setBackgroundColor(Color.RED)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height)

            // 右边
            swipeRightMenu.addMenuItem(rightItem)
        }
    }

    private val mMenuItemClickListener = object : SwipeMenuItemClickListener {

        // The menu is closed before acting; only the first right-side item leads to delete(), and
        // any other direction or position is ignored.
        override fun onItemClick(bridge: SwipeMenuBridge) {
            bridge.closeMenu()

            val direction = bridge.direction // 获取RecyclerView的Item的左右两侧菜单的方向。
            val menuPosition = bridge.position // 菜单在Item中的Position。
            val adapterPosition = bridge.adapterPosition // RecyclerView的Item的Position。

            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                if (menuPosition == 0) {
                    delete(adapterPosition)
                }
            }

        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_report_list
    }

    /**
     * Listeners and the adapter are set before the first load so the first response has somewhere
     * to go.
     */
    override fun initData() {
        setTitle("添加报告")
        mImgRight.setImageResource(R.mipmap.add_to1)
        mTvEmpty.text = "暂无报告"

        mFLRight.setOnClickListener {
            // Lets the user pick up to three images, with the camera allowed, and passes them to
            // save(); cancelling does nothing.
            Album.image(this)
                    .multipleChoice()
                    .selectCount(3)
                    .camera(true)
                    .columnCount(3)
                    .onResult(Action<ArrayList<AlbumFile>> { result -> save(result) })
                    .onCancel(Action<String> { _ -> })
                    .start()
        }

        mRefreshLayout.setOnRefreshListener(mOnRefreshListener)

        mRvList.layoutManager = LinearLayoutManager(this)

        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener(mLoadMoreListener)
        mRvList.setSwipeMenuCreator(mSwipeMenuCreator)
        mRvList.setSwipeMenuItemClickListener(mMenuItemClickListener)

        // Converts 10dp to pixels for the gap between rows; for example, a density of 3.0 gives 30
        // px.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics).toInt()
        mRvList.addItemDecoration(DefaultItemDecoration(0, 0, height))

        // The adapter's button deletes through the same path as the swipe menu.
        adapter.onBtnClickListener = { delete(it) }
        mRvList.adapter = adapter

        // The spinner is switched on by hand because this first list() call does not go through
        // mOnRefreshListener.
        mRefreshLayout.isRefreshing = true
        list()
    }

    fun save(result: List<AlbumFile>) {
        val list = ArrayList<MultipartBody.Part>()

        for (item in result) {
            val file = File(item.path)
            val pic = MultipartBody.Part.createFormData("files", file.name, RequestBody.create(MediaType.parse("image/*"), file))
            list.add(pic)
        }

        // Transformer.setThread() sets the threads for the call, and binding to DESTROY stops
        // callbacks after the activity is gone.
        RetrofitFactory
                .getInstence()
                .create(ReportService::class.java)
                .save(list)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {

                    override fun onSuccees(t: BaseEntity<String>) {
                        mRefreshLayout.isRefreshing = true
                        showToast("添加成功")
                        // The new reports come first, so the list is reloaded from page 1.
                        page = 1
                        list()
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }

    /**
     * Fetches the page held in page. A non-empty page 1 replaces the rows, a later page is
     * appended, and the load-more footer is told whether more may follow.
     */
    private fun list() {
        RetrofitFactory
                .getInstence()
                .create(ReportService::class.java)
                .list(page)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Report>>(this) {

                    override fun onSuccees(t: BaseEntity<List<Report>>) {
                        mRefreshLayout.isRefreshing = false

                        // For example, page 2 with 5 reports appends them after the page-1 rows;
                        // page 1 with 5 reports first clears whatever was shown.
                        if (t.data != null && t.data.isNotEmpty()) {
                            mRefreshLayout.visibility = View.VISIBLE

                            if (page == 1) adapter.list.clear()
                            adapter.list.addAll(t.data)
                            adapter.notifyDataSetChanged()
                            mRvList.loadMoreFinish(false, true)
                        } else {
                            // An empty or null page ends load-more, the footer saying there is
                            // no more.
                            mRvList.loadMoreFinish(page == 1, false)

                            // An empty first page hides the refresh layout together with its list.
                            if (page == 1) {
                                mRefreshLayout.visibility = View.GONE
                            }
                        }
                    }

                    override fun onFailure(error: String) {
                        mRefreshLayout.isRefreshing = false

                        // A failed later page is asked for again by the next load-more; a failed
                        // page 1 ends paging.
                        mRvList.loadMoreFinish(page == 1, true)
                        // For example, if page 3 fails the counter goes back to 2, so the next
                        // load-more asks for page 3 again; page 1 is never decremented.
                        if (page > 1) page--
                        showToast(error)
                    }

                })
    }

    /**
     * Sends the id of the row at this position, and on success removes that row.
     * notifyItemRangeChanged rebinds the rows after it so they see their new positions. Removing
     * the last row hides the list.
     */
    private fun delete(position: Int) {
        RetrofitFactory
                .getInstence()
                .create(ReportService::class.java)
                .delete(adapter.list[position].id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {

                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("删除成功")
                        adapter.list.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        adapter.notifyItemRangeChanged(position, adapter.list.size - position)

                        if (adapter.list.size == 0) {
                            mRefreshLayout.visibility = View.GONE
                        }
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }

}
