/*
 * Shows a paged list of Pathography records from DiseaseService.list, with pull-to-refresh,
 * load-more at the bottom, tap to open a record, and a right-side swipe menu that deletes one. The
 * shared pageIndex drives paging. onResume and pull-to-refresh set it to 1, load-more increments
 * it, and list() reads it to decide whether to replace or append rows. The position field carries
 * the row chosen in the swipe menu to the success callback of delete(), which removes that row
 * from adapter.list.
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
import com.zenbeza.pangu.retrofit.api.DiseaseService
import com.zenbeza.pangu.retrofit.model.Pathography
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.PathographyAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_pathography.*

class PathographyActivity : BaseActivity() {

    // Backing rows live in adapter.list, which list() and delete() change directly before
    // notifying the adapter.
    val adapter = PathographyAdapter(mutableListOf())
    // One-based page number sent by list(); page 1 means the result replaces the rows instead of
    // extending them.
    var pageIndex = 1

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PathographyActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_pathography
    }

    // Wires the title, the add button, refresh, load-more, row taps and the swipe menu. The data
    // itself is loaded in onResume.
    override fun initData() {
        setTitle("以往病史")
        mTvEmpty.text = "暂无病史"
        mImgRight.setImageResource(R.mipmap.add_to1)
        // After the add screen closes, onResume reloads page 1, so the new record appears.
        mFLRight.setOnClickListener { AddPathographyActivity.start(this) }
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener)
        mRvList.layoutManager = LinearLayoutManager(this)
        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener(mLoadMoreListener)
        // The tapped adapter position indexes adapter.list to get the id passed to the detail
        // screen.
        mRvList.setSwipeItemClickListener { _, i ->
            PathographyDetailActivity.start(this, adapter.list[i].id)
        }
        mRvList.setSwipeMenuCreator(mSwipeMenuCreator)
        mRvList.setSwipeMenuItemClickListener(mMenuItemClickListener)
        // The arguments are color 0, width 0 and height 10dp converted to pixels, giving a
        // vertical gap between rows; at density 3.0 that is 30 px.
        mRvList.addItemDecoration(DefaultItemDecoration(0, 0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()))
        mRvList.adapter = adapter
    }

    // Reloads from page 1 every time the screen becomes visible again, such as on return from the
    // add or detail screens.
    override fun onResume() {
        super.onResume()
        pageIndex = 1
        list()
    }

    private fun list() {
        // The request is switched to the threads set by Transformer.setThread and disposed when
        // the activity is destroyed.
        RetrofitFactory.getInstence().create(DiseaseService::class.java).list(pageIndex)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<Pathography>>() {
                    override fun onFailure(error: String) {
                        mRefreshLayout.isRefreshing = false
                        // A failed later page is asked for again by the next load-more; a failed
                        // page 1 ends paging.
                        mRvList.loadMoreFinish(pageIndex == 1, true)
                        // Rolls back the increment made by load-more. If page 3 fails, pageIndex
                        // returns to 2, and the next load-more requests 3 again.
                        if (pageIndex > 1) pageIndex--
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<List<Pathography>>) {
                        mRefreshLayout.isRefreshing = false
                        // Null or empty data ends load-more, with the footer saying there is no
                        // more. On page 1 it clears the list and hides the refresh layout. On a
                        // later page it leaves the list unchanged.
                        if (t.data != null && t.data!!.isNotEmpty()) {
                            // Re-shows the list if an earlier empty page 1 hid it.
                            mRefreshLayout.visibility = View.VISIBLE
                            if (pageIndex == 1) {
                                adapter.list.clear()
                            }
                            adapter.list.addAll(t.data!!)
                            adapter.notifyDataSetChanged()
                            // Not empty and more may follow, so the footer keeps offering more
                            // until an empty page comes back.
                            mRvList.loadMoreFinish(false, true)
                        } else {
                            mRvList.loadMoreFinish(pageIndex == 1, false)
                            if (pageIndex == 1) {
                                adapter.list.clear()
                                adapter.notifyDataSetChanged()
                                mRefreshLayout.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    private val mOnRefreshListener: SwipeRefreshLayout.OnRefreshListener =
        SwipeRefreshLayout.OnRefreshListener {
            // A pull restarts from the first page, and its result replaces the rows.
            pageIndex = 1
            list()
        }

    private val mLoadMoreListener: SwipeMenuRecyclerView.LoadMoreListener =
        SwipeMenuRecyclerView.LoadMoreListener {
            // Incremented before the request; onFailure undoes it.
            pageIndex++
            list()
        }
    // Gives each row one red, full-height item on the right, its width taken from the space_80
    // dimension.
    private val mSwipeMenuCreator =
        SwipeMenuCreator { _, rightMenu, _ ->
            val width = resources.getDimensionPixelSize(R.dimen.space_80)
            rightMenu.addMenuItem(
                SwipeMenuItem(this).setBackgroundColor(Color.RED).setText("删除")
                    .setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

    // Closes the menu, then acts only on the right-side menu's first item, which is the one
    // mSwipeMenuCreator adds.
    private val mMenuItemClickListener =
        SwipeMenuItemClickListener {
            it.closeMenu()
            val direction = it.direction // 菜单在Item中的方向：左侧或右侧。
            val adapterPosition = it.adapterPosition // RecyclerView的Item的position。
            val menuPosition = it.position // 菜单Item在菜单中的position。
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                when (menuPosition) {
                    0 -> {
                        // Saved in the field so the asynchronous success callback in delete()
                        // knows which row to remove.
                        position = adapterPosition
                        delete(adapter.list[position].id)
                    }
                }
            }
        }

    // Stays -1 until a delete is first chosen from the swipe menu.
    var position = -1
    private fun delete(id: Int) {
        RetrofitFactory.getInstence().create(DiseaseService::class.java).delete(id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<String>) {
                        showToast("删除成功")
                        // Removes the row, then rebinds the rows after it so their positions stay
                        // current. With 5 rows and position 1, 4 rows remain, and rows 1 to 3 are
                        // rebound.
                        adapter.list.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        adapter.notifyItemRangeChanged(position, adapter.list.size - position)
                    }
                })
    }

}
