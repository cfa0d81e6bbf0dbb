/*
 * Shows the user's allergy records in a swipeable list, loaded through AllgergyService, and lets
 * each row be deleted from a swipe menu on its right side. initData wires the add button, the
 * refresh listener, the swipe menu creator and the menu click listener to the list, then starts
 * the first load. list() replaces the adapter's rows after each successful response, and delete()
 * removes one row once the server confirms. Both requests are bound to the activity's DESTROY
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

import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.AllgergyService
import com.zenbeza.pangu.retrofit.model.Allgergy
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.adapter.HypersensitivityAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration

import kotlinx.android.synthetic.main.activity_hypersensitivity.*

class HypersensitivityActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HypersensitivityActivity::class.java))
        }
    }

    // Holds the mutable row list that list(), delete() and the add button's JSON payload all read
    // or change.
    val adapter = HypersensitivityAdapter(ArrayList())
    override fun getContentLayout(): Int = R.layout.activity_hypersensitivity
    override fun initData() {
        setTitle("过敏反应")
        mImgRight.setImageResource(R.mipmap.add_to1)
        mFLRight.setOnClickListener {
            // Before any successful load, the add screen receives an empty string instead of a
            // JSON list.
            AddHypersensitivityActivity.start(this@HypersensitivityActivity, "")
        }
        mTvEmpty.text = "暂无过敏史"
        mRvList.run {
            layoutManager = LinearLayoutManager(this@HypersensitivityActivity)
        }
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener)
        mRvList.useDefaultLoadMore()
        mRvList.setSwipeMenuCreator(mSwipeMenuCreator)
        mRvList.setSwipeMenuItemClickListener(mMenuItemClickListener)
        // Converts 10dp to pixels for the gap between rows; at a display density of 3.0 this gives
        // 30px.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        mRvList.addItemDecoration(DefaultItemDecoration(0,0, height))
        mRvList.adapter = adapter
        // Setting isRefreshing in code does not fire the OnRefreshListener, so the spinner is
        // turned on here and list() is called directly.
        mRefreshLayout.isRefreshing = true
        list()
    }


    /**
     * 刷新监听。
     */
    private val mOnRefreshListener = SwipeRefreshLayout.OnRefreshListener { list() }


    // Gives every row, whatever its viewType, one red delete item in the right menu, with width
    // from space_80 and the same height as the row.
    private val mSwipeMenuCreator =
        SwipeMenuCreator { leftMenu, rightMenu, viewType -> // MATCH_PARENT 自适应高度，保持和Item一样高
            val width = this@HypersensitivityActivity.resources.getDimensionPixelSize(R.dimen.space_80)
            val deleteItem =
                SwipeMenuItem(this@HypersensitivityActivity).setBackgroundColor(Color.RED).setText("删除").setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(deleteItem)
        }

    private val mMenuItemClickListener =
        SwipeMenuItemClickListener { menuBridge ->
            menuBridge.closeMenu()

            @SwipeMenuRecyclerView.DirectionMode val direction = menuBridge.direction // 左侧还是右侧菜单。
            val adapterPosition = menuBridge.adapterPosition
            // Index 0 of the right menu is the delete item built by mSwipeMenuCreator, so only
            // that item starts a delete.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuBridge.position == 0) {
                delete(adapterPosition)
            }
        }


    // Fetches the records, stops the spinner on success or failure, and shows the error text as a
    // toast when the request fails.
    private fun list() {
        val observable = RetrofitFactory.getInstence().create(AllgergyService::class.java)
            .list(1)
            .compose(Transformer.setThread())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseEntity<Any>) {
                    mRefreshLayout.isRefreshing = false
                    // A null or empty result hides the whole refresh layout, including the list
                    // inside it.
                    if (null == t.data || (t.data as List<*>).isEmpty()) {
                        mRefreshLayout.visibility = View.GONE
                    } else {
                        mRefreshLayout.visibility = View.VISIBLE
                        adapter.list.clear()
                        adapter.list.addAll(t.data as List<Allgergy>)
                        adapter.notifyDataSetChanged()
                        // Rebinds the add button so the next screen receives the rows that are
                        // currently loaded, serialized as JSON.
                        mFLRight.setOnClickListener {
                            AddHypersensitivityActivity.start(this@HypersensitivityActivity,JSON.toJSONString(adapter.list))
                        }
                    }
                }

                override fun onFailure(error: String) {
                    mRefreshLayout.isRefreshing = false
                    showToast(error)
                }
            })
    }

    // The record id is read from the adapter when delete() is called. The same position is removed
    // locally only after the server reports success.
    private fun delete(position:Int) {
        val observable = RetrofitFactory.getInstence().create(AllgergyService::class.java)
            .delete(adapter.list[position].id)
            .compose(Transformer.setThread())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("删除成功")
                    adapter.list.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    // Rebinds the rows after the removed one so their positions stay current. For
                    // example, removing index 1 from four rows leaves three rows, so the range is
                    // (1, 2).
                    adapter.notifyItemRangeChanged(position, adapter.list.size - position)
                    // Deleting the last row hides the layout, the same state list() produces for
                    // an empty result.
                    if(adapter.list.size==0){
                        mRefreshLayout.visibility = View.GONE
                    }
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a child screen returns result code 10002, the spinner is shown and the list is
        // reloaded from the server.
        if(resultCode==10002){
            mRefreshLayout.isRefreshing = true
            list()
        }
    }


}
