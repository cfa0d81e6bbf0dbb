/*
 * Shows a paged, searchable list of orders filtered by a type taken from the launch intent, and
 * lets the user use, track, comment on or delete each one. initData wires pull-to-refresh,
 * load-more and the search button. Each of them sets the shared page counter (and the search text)
 * and then calls list. list fetches that page with the current search and type, then replaces or
 * appends the adapter rows. use and delete each make one server call and, on success, remove the
 * row locally, hiding the list once it is empty. All requests are bound to the activity's destroy
 * event.
 */
package com.zenbeza.pangu.ui.order.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.Order
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.adapter.OrderListAdapter
import com.zenbeza.pangu.widget.dialog.MyDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity() {

	// Sent as the state filter on every list request. It stays -1 when the intent has no "type"
	// extra, and then the title is left blank.
	var type = -1

	val adapter = OrderListAdapter(ArrayList())

	// One-based page number shared by all list calls. Refresh and search reset it to 1, load-more
	// raises it, and a failed later page lowers it again.
	var page = 1

	// Only changes when the search button is tapped, so typed text has no effect until then.
	// Load-more pages keep using the last searched text.
	var search = ""

	private val mOnRefreshListener = SwipeRefreshLayout.OnRefreshListener {
		page = 1
		list()
	}

	private val mLoadMoreListener = SwipeMenuRecyclerView.LoadMoreListener {
		page++
		list()
	}

	override fun getContentLayout() = R.layout.activity_order_list

	override fun initData() {
		setTitle("订单")
		mIvEmpty.setImageResource(R.mipmap.empty_order)
		mTvEmpty.text = "目前还没有相关订单信息"
		type = intent.getIntExtra("type",-1)

		mTxtTitle.text = when (type) {
			1->"未使用订单"
			2->"使用中订单"
			3->"历史订单"
			else->""
		}

		mRefreshLayout.setOnRefreshListener(mOnRefreshListener)

		mRvList.layoutManager = LinearLayoutManager(this)

		mRvList.useDefaultLoadMore()
		mRvList.setLoadMoreListener(mLoadMoreListener)

		mRvList.addItemDecoration(
				DefaultItemDecoration(
						Color.TRANSPARENT, 0,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()))


		// action: 1 use, 2 show progress, 3 delete, 4 add comment
		adapter.OnBtnClickListener = { action, position ->
			when(action){
				// Only "use" asks for confirmation before calling the server. Delete (3) runs as
				// soon as its button is tapped.
				1->{
					MyDialog(this@OrderListActivity,"您确定使用\n"+adapter.listDate[position].product.name+"？","确定").apply {
						setOnBtnClickListener {
							use(position)
						}
					}.show()

				}
				2-> OrderProcessActivity.start(this@OrderListActivity,adapter.listDate[position].id)
				3->delete(position)
				// The whole order is handed on as a JSON string rather than by id.
				4->AddCommentActivity.start(this@OrderListActivity,JSON.toJSONString(adapter.listDate[position]))
			}
		}
		mRvList.setSwipeItemClickListener { _, position ->
			OrderDetailActivity.start(this@OrderListActivity, adapter.listDate[position].id)
		}
		mRvList.adapter = adapter
		mTvSearch.setOnClickListener{
			search = mEtSearch.text.toString()
			page = 1
			list()
		}
		// The first load does not come from a pull gesture, so the spinner is turned on here by
		// hand. Both callbacks in list turn it off.
		mRefreshLayout.isRefreshing = true
		list()
	}

	private fun list(){
		// The page this request asks for: a refresh may reset page before a load-more answers.
		val requested = page
		RetrofitFactory.getInstence().create(OrderService::class.java).list(search,page,state = type)
				.compose(Transformer.setThread())
				.bindUntilEvent(this, ActivityEvent.DESTROY)
				.subscribe(object : BaseObserver<List<Order>>() {
					override fun onSuccees(t: BaseEntity<List<Order>>) {
						mRefreshLayout.isRefreshing = false
						// An empty or missing page ends paging, the footer saying there is no more
						// after a later page. On page 1 it also clears old rows
						// and hides the list, so a refresh or search with no results shows the
						// empty view.
						if (t.data == null || t.data.isEmpty()) {
							mRvList.loadMoreFinish(requested==1,false)
							if (requested==1) {
								mRvList.visibility = View.GONE
								adapter.listDate.clear()
								adapter.notifyDataSetChanged()
							}
						} else {
							mRvList.visibility = View.VISIBLE
							if (requested == 1)
								adapter.listDate.clear()
							// Later pages are appended after the existing rows. For example, page
							// 2 adds its orders below page 1's.
							adapter.listDate.addAll(t.data)
							adapter.notifyDataSetChanged()
							mRvList.loadMoreFinish(false,true)
						}

					}

					// A failed load-more steps the page counter back and leaves paging open, so the
					// next scroll requests the failed page again. A failed page 1 ends paging.
					override fun onFailure(error: String) {
						mRefreshLayout.isRefreshing = false
						mRvList.loadMoreFinish(requested == 1,true)
						// Checks the live counter, not requested. If a refresh has already reset
						// page to 1, it is not lowered below 1.
						if (page > 1) page--
						showToast(error)
					}
				})
	}

	fun use(position:Int){
		RetrofitFactory.getInstence().create(OrderService::class.java).use(adapter.listDate[position].id)
				.compose(Transformer.setThread())
				.bindUntilEvent(this, ActivityEvent.DESTROY)
				.subscribe(object : BaseObserver<String>(this@OrderListActivity) {
					override fun onSuccees(t: BaseEntity<String>) {
						showToast("平台已接受，请等待服务")
						// The row is dropped locally instead of reloading the list, so page keeps
						// its value and load-more continues from the same point.
						adapter.listDate.removeAt(position)
						adapter.notifyDataSetChanged()
						// Hiding the list once its last row is gone shows the empty view, the same
						// as a page-1 load that returns nothing.
						if (adapter.listDate.size==0)
							mRvList.visibility = View.GONE
					}
					override fun onFailure(error: String) {
						showToast(error)
					}
				})
	}

	fun delete(position:Int){
		RetrofitFactory.getInstence().create(OrderService::class.java).delete(adapter.listDate[position].id)
				.compose(Transformer.setThread())
				.bindUntilEvent(this, ActivityEvent.DESTROY)
				.subscribe(object : BaseObserver<String>(this@OrderListActivity) {
					override fun onSuccees(t: BaseEntity<String>) {
						showToast("删除成功")
						adapter.listDate.removeAt(position)
						adapter.notifyDataSetChanged()
						if (adapter.listDate.size==0)
							mRvList.visibility = View.GONE
					}
					override fun onFailure(error: String) {
						showToast(error)
					}
				})
	}

	companion object {
		/**
		 * type picks the filter. From the title mapping, 1 is unused orders, 2 is orders in use
		 * and 3 is history.
		 */
		fun start(context: Context,type:Int) {
			context.startActivity(Intent(context, OrderListActivity::class.java).apply {
				putExtra("type",type)
			})
		}
	}
}
