/*
 * Shows a paged list of the user's AI orders with pull-to-refresh and load-more, and lets each row
 * be paid, cancelled, opened or booked. loadOrders fetches by the shared page counter, which the
 * refresh listener resets to 1 and the load-more listener raises, and it fills the adapter's list,
 * which every other handler reads by position. Payment goes to WeChat through WxUtils or, for pay
 * type 2, to Alipay on a worker thread whose result returns through mHandler to the main thread. A
 * local broadcast receiver, registered in initData and unregistered in onDestroy, updates an
 * order's use count in place.
 */
package com.zenbeza.pangu.ui.order.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONOrderPay
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.retrofit.model.entity.OrderAi
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.PayResult
import com.zenbeza.pangu.ui.order.adapter.TrusteeshipAdapter
import com.zenbeza.pangu.ui.warning.activity.ProductDetailActivity
import com.zenbeza.pangu.utils.WxUtils
import com.zenbeza.pangu.widget.dialog.ConfirmDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_trusteeship.*
import java.util.ArrayList

class TrusteeshipActivity : BaseActivity() {

    /**
     * 静态对象，提供对外跳转功能
     */
    companion object Launcher {
        /**
         * Starts the screen with a bare intent and no extras, so it always begins from page 1.
         */
        fun start(mContext: Context) {
            mContext.startActivity(Intent(mContext, TrusteeshipActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_trusteeship
    }
    /**
     * Current page for loadOrders: it starts at 1, refresh resets it, load-more raises it, and a
     * failed later page lowers it again.
     */
    var page = 1

    /**
     * Builds the pay request from the row at position, so position must still index adapter.list.
     * Type 2 asks the server for an Alipay order string; every other type asks for WeChat prepay
     * fields.
     */
    private fun payOrder(position: Int) {
        val pay = JSONOrderPay()
        pay.orderId = adapter.list[position].id
        pay.type = adapter.list[position].payType
        if(pay.type!=2){
            RetrofitFactory.getInstence()
                    .create(OrderService::class.java)
                    .payWxAi(pay)
                    .compose(Transformer.setThread())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<WxPay>(this@TrusteeshipActivity) {
                        override fun onFailure(error: String) {
                            showToast(error)
                        }
                        // Copies the server's WeChat fields one to one into a PayReq and hands it
                        // to WxUtils with 5; the payment outcome is not handled on this screen.
                        override fun onSuccees(t: BaseEntity<WxPay>) {
                            val data = t.data
                            val request = PayReq()
                            request.appId = data.appid
                            request.partnerId = data.partnerid
                            request.prepayId= data.prepayId
                            request.packageValue = data.packageValue
                            request.nonceStr= data.nonceStr
                            request.timeStamp= data.timeStamp
                            request.sign= data.paySign
                            WxUtils.getInstance(this@TrusteeshipActivity).pay(request, 5)

                        }
                    })
        }else{
            RetrofitFactory.getInstence()
                    .create(OrderService::class.java)
                    .payAliAi(pay)
                    .compose(Transformer.setThread())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<String>(this@TrusteeshipActivity) {
                        override fun onFailure(error: String) {
                            showToast(error)
                        }
                        override fun onSuccees(t: BaseEntity<String>) {
                            // An empty order string leaves nothing to pay, so the Alipay flow is
                            // not started.
                            if (TextUtils.isEmpty(t.data)) {
                                showToast("订单生成失败")
                                return
                            }
                            // 在子线程中调起支付宝支付
                            var payRunnable=Runnable{
                                // payV2 blocks until the Alipay flow ends, which is why it runs on
                                // a new thread; its result map is posted as message 1 so the next
                                // screen is started from the main thread.
                                val alipay = PayTask(this@TrusteeshipActivity)
                                val result = alipay.payV2(t.data, true)
                                val msg = Message()
                                msg.what = 1
                                msg.obj = result
                                mHandler.sendMessage(msg)
                            }
                            Thread(payRunnable).start()

                        }
                    })
        }

    }
    /**
     * Created as an activity field, so the no-argument Handler binds to the main thread's looper
     * and runs handleMessage there.
     */
    private var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // msg.obj holds the map that payV2 returned, posted by the payment thread
                    // above as message 1.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        // Both outcomes open SuccessActivity; only the first argument, 1 or -1,
                        // differs, so a cancelled or failed payment also lands there.
                        SuccessActivity.start(this@TrusteeshipActivity,1,5)
                    } else {
                        SuccessActivity.start(this@TrusteeshipActivity,-1,5)
                    }
                }
                else -> {
                }
            }
        }
    }
    /**
     * Cancels the order at position on the server. On success it marks the row with state 5
     * locally rather than reloading, so the page counter and the rows already shown stay as they
     * are.
     */
    private fun cancelOrder(position: Int) {
        RetrofitFactory.getInstence()
                .create(OrderService::class.java)
                .cancelAi(adapter.list[position].id)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@TrusteeshipActivity) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    override fun onSuccees(result: BaseEntity<String>) {
                        adapter.list[position].orderState=5
                        adapter.notifyItemChanged(position)
                    }
                })

    }


    /**
     * Refresh restarts paging at 1; load-more asks for the page after the last one requested. Both
     * go through the shared page field.
     */
    private val mRefreshListener = SwipeRefreshLayout.OnRefreshListener { page = 1;loadOrders() }
    private val mLoadMoreListener = SwipeMenuRecyclerView.LoadMoreListener { page++;loadOrders() }

    /**
     * 接收刷新的广播
     */
    private val orderReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Defaults to -1 when the broadcast carries no orderId; the loop then changes only a
            // row whose id is -1.
            val orderId = intent.getIntExtra("orderId", -1)
            adapter.list.forEach {
                if(it.id==orderId){
                    // Each broadcast counts one use. The state changes only when the count equals
                    // serviceCount, for example serviceCount 3 and useCount going from 2 to 3 sets
                    // state 2.
                    it.useCount++
                    if(it.useCount==it.serviceCount)
                        it.orderState=2
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Starts empty. loadOrders fills and clears it, and every action looks rows up by adapter
     * position in this list.
     */
    var adapter=TrusteeshipAdapter(ArrayList())

    private fun loadOrders(){
        // The page this request asks for: a refresh may reset page before a load-more answers.
        val requested = page
        RetrofitFactory.getInstence()
                .create(OrderService::class.java)
                .aiList(null, page)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<OrderAi>>() {
                    // A failure closes loading, so the footer and spinner never stay stuck. A failed
                    // load-more steps the page back and leaves paging open, so the next scroll
                    // requests that page again; a failed page 1 ends paging as an empty one does.
                    override fun onFailure(error: String) {
                        mRefreshLayout.isRefreshing = false
                        mRvList.loadMoreFinish(requested == 1, true)
                        // Example: load-more raised page to 3 and that request fails, so page goes
                        // back to 2 and the next scroll asks for 3 again.
                        if (page > 1) page--
                        showToast(error)
                    }

                    override fun onSuccees(result: BaseEntity<List<OrderAi>>) {
                        mRefreshLayout.isRefreshing = false
                        val orders = result.data
                        if (orders == null || orders.isEmpty()) {
                            mRvList.loadMoreFinish(requested == 1, false)
                            // An empty first page hides the list and clears stale rows. An empty
                            // later page only ends loading more, the footer saying there is no
                            // more, and keeps what is shown.
                            if (requested == 1) {
                                mRvList.visibility = View.GONE
                                adapter.list.clear()
                                adapter.notifyDataSetChanged()
                            }

                            return
                        }
                        // Shows the list again in case an earlier empty first page hid it.
                        mRvList.visibility = View.VISIBLE
                        // Page 1 replaces the rows; any later page appends to them.
                        if (requested == 1)
                            adapter.list.clear()
                        adapter.list.addAll(orders)
                        adapter.notifyDataSetChanged()
                        // After any nonempty page more may follow; only an empty page ends paging.
                        mRvList.loadMoreFinish(false, true)
                    }
                })
    }
    override fun initData() {
        setTitle("健康托管计划")
        // The clickable span runs from str.length - 12 to str.length - 2, so it covers ten
        // characters and leaves the last two unlinked; changing this text means recounting both
        // offsets.
        val str = "暂无订单\n\n点击“智能健康计划托管”购买"
        val builder = SpannableString(str)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                ProductDetailActivity.start(this@TrusteeshipActivity, 5)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@TrusteeshipActivity,R.color.tv_blue)
                ds.isUnderlineText = true
            }
        }, str.length - 12, str.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
        // press flash.
        mTvEmpty.movementMethod = LinkMovementMethod.getInstance()
        mTvEmpty.highlightColor = Color.TRANSPARENT
        mTvEmpty.text = builder

        mRefreshLayout.setOnRefreshListener(mRefreshListener)
        mRvList.layoutManager = LinearLayoutManager(this)

        // The library's default footer shows the loading and no-more states that loadMoreFinish
        // sets.
        mRvList.useDefaultLoadMore()
        mRvList.setLoadMoreListener(mLoadMoreListener)
        // 10sp is converted to pixels for the current display density and passed as the
        // decoration's last size argument.
        mRvList.addItemDecoration(DefaultItemDecoration(0,0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()))
        // Tapping a row opens its detail screen by order id.
        mRvList.setSwipeItemClickListener { itemView, position ->
            TrusteeshipDetailActivity.start(this@TrusteeshipActivity,adapter.list[position].id)
        }
        // The adapter reports actions by code. 7 and 8 both ask for confirmation and then cancel
        // through the same call, differing only in the dialog text; 5 pays at once with no dialog;
        // 99 passes the whole row as JSON to ReservationActivity; any other code is ignored.
        adapter.setOnItemAction{action, position ->
            when(action){
                7->{
                    val dialog=ConfirmDialog(this,"您确定取消预约吗？","确定")
                    dialog.setOnConfirmListener{cancelOrder(position)}
                    dialog.show()
                }
                8-> {
                    val dialog=ConfirmDialog(this,"您确定取消订单吗？","确定")
                    dialog.setOnConfirmListener{cancelOrder(position)}
                    dialog.show()

                }
                5->{
                    payOrder(position)
                }
                99-> {
                    val bean=JSON.toJSONString(adapter.list[position])
                    ReservationActivity.start(this,bean)
                }
            }
        }

        mRvList.adapter=adapter
        // The spinner is shown by hand because the first load does not come from a swipe;
        // loadOrders turns it off on success and on failure.
        mRefreshLayout.isRefreshing = true
        loadOrders()

        //注册局部广播
        LocalBroadcastManager.getInstance(this).registerReceiver(orderReceiver, IntentFilter("order_ai_reservation"))
    }

    /**
     * Unregisters the receiver registered in initData, so broadcasts no longer reach this screen's
     * adapter once it is destroyed.
     */
    override fun onDestroy() {
        //取消
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderReceiver)
        super.onDestroy()
    }
}
