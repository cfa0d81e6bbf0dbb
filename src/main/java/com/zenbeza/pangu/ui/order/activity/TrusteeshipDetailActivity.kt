/*
 * Shows one service order, picked by the "orderId" extra, and lets the user pay for it, cancel it,
 * cancel single reservations, book a new reservation, or go bind a device. initData reads the id,
 * calls loadDetail, and registers a local receiver that reloads the detail when an
 * "order_ai_reservation" broadcast names the same order. AiDetailObserver fills the views and
 * attaches listeners that call payOrder, cancelAiReservation or open ReservationActivity. onResume
 * runs loadDeviceList to refresh the bind row. Every request is bound to the DESTROY event, so
 * callbacks stop after the activity is destroyed.
 */
package com.zenbeza.pangu.ui.order.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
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
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.Device
import com.zenbeza.pangu.retrofit.model.OrderAiDetail
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.activity.DeviceListActivity
import com.zenbeza.pangu.ui.order.PayResult
import com.zenbeza.pangu.ui.order.adapter.ReservationAdapter
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.utils.WxUtils
import com.zenbeza.pangu.widget.dialog.ConfirmDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_trusteeship_detail.*

@SuppressLint("SetTextI18n")
class TrusteeshipDetailActivity : BaseActivity() {

    companion object {

        /**
         * The "orderId" key must match the key read in initData and in the receiver.
         */
        fun start(mContext: Context, orderId: Int) {
            val intent = Intent(mContext, TrusteeshipDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            mContext.startActivity(intent)
        }
    }

    // Its list is cleared and refilled on each detail load. An item click passes an int to
    // cancelAiReservation with order left false.
    var adapter = ReservationAdapter(mutableListOf())

    // Stays -1 until initData reads the extra. The receiver compares against it, and -1 is also
    // its default, so a broadcast with no extra matches an activity opened with no extra.
    var orderId = -1

    // Registered in initData and unregistered in onDestroy. It ignores broadcasts for other
    // orders.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("orderId", -1) == orderId) {
                loadDetail()
            }
        }
    }

    // A type of 2 goes to payAliAi and the Alipay SDK. Any other value goes to payWxAi and WeChat.
    // For example, payType 1 pays by WeChat and 2 pays by Alipay.
    private fun payOrder(orderId: Int, type: Int) {
        val params = JSONOrderPay()
        params.orderId = orderId
        params.type = type
        if (params.type != 2) {
            RetrofitFactory.getInstence().create(OrderService::class.java).payWxAi(params)
                    .compose(Transformer.setThread()).bindUntilEvent(this@TrusteeshipDetailActivity, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<WxPay>(this@TrusteeshipDetailActivity) {
                        // Copies the server-signed fields one to one into a PayReq and hands it to
                        // WxUtils with the value 5. The result is not handled in this class.
                        override fun onSuccees(t: BaseEntity<WxPay>) {
                            val obj = t.data
                            val request = PayReq()
                            request.appId = obj.appid
                            request.partnerId = obj.partnerid
                            request.prepayId = obj.prepayId
                            request.packageValue = obj.packageValue
                            request.nonceStr = obj.nonceStr
                            request.timeStamp = obj.timeStamp
                            request.sign = obj.paySign
                            WxUtils.getInstance(this@TrusteeshipDetailActivity).pay(request, 5)
                        }

                        override fun onFailure(error: String) {
                            showToast(error)
                        }

                    })
        } else {
            RetrofitFactory.getInstence().create(OrderService::class.java).payAliAi(params)
                    .compose(Transformer.setThread()).bindUntilEvent(this@TrusteeshipDetailActivity, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<String>(this@TrusteeshipDetailActivity) {
                        override fun onFailure(error: String) {
                            showToast(error)
                        }

                        override fun onSuccees(t: BaseEntity<String>) {
                            // An empty order string from the server stops the flow with a toast,
                            // and no payment starts.
                            if (TextUtils.isEmpty(t.data)) {
                                showToast("订单生成失败");
                            } else {
                                // Handler() binds to the looper of the thread running this
                                // callback. The payment result is therefore handled there and not
                                // on the worker thread below.
                                val mHandler = object : Handler() {
                                    override fun handleMessage(msg: Message) {
                                        when (msg.what) {
                                            1 -> {
                                                val map: Map<String, String> = msg.obj as Map<String, String>
                                                val payResult = PayResult(map)
                                                val resultStatus = payResult.resultStatus
                                                // 判断resultStatus 为9000则代表支付成功
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    // Both outcomes open SuccessActivity with 5. Only
                                                    // the status argument differs: 1 for success, -1 for
                                                    // anything else, including a user cancel.
                                                    SuccessActivity.start(this@TrusteeshipDetailActivity, 1, 5)
                                                } else {
                                                    SuccessActivity.start(this@TrusteeshipDetailActivity, -1, 5)
                                                }
                                            }
                                        }
                                    }
                                }
                                // payV2 blocks until the payment UI finishes, so it runs on a new
                                // thread. Its result map is posted back as message 1.
                                val payRunnable = Runnable {
                                    val alipay = PayTask(this@TrusteeshipDetailActivity)
                                    val result = alipay.payV2(t.data, true)
                                    val msg = Message()
                                    msg.what = 1
                                    msg.obj = result
                                    mHandler.sendMessage(msg)
                                }

                                val payThread = Thread(payRunnable)
                                payThread.start()
                            }
                        }
                    })
        }
    }

    // With order true it cancels the whole order through cancelAi. Otherwise it cancels one
    // reservation by id. Either success reloads the detail so the view reflects the new state.
    private fun cancelAiReservation(orderId: Int, order: Boolean = false) {
        RetrofitFactory.getInstence().create(OrderService::class.java).let { if (order) it.cancelAi(orderId) else it.cancelAiReservation(orderId) }.compose(Transformer.setThread()).bindUntilEvent(this@TrusteeshipDetailActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this@TrusteeshipDetailActivity) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    override fun onSuccees(t: BaseEntity<String>) {
                        loadDetail()
                    }
                })
    }

    // Reads the orderId field, so it must not run before initData assigns it.
    private fun loadDetail() {
        RetrofitFactory.getInstence().create(OrderService::class.java)
                .aiDetail(orderId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(AiDetailObserver(this))
    }

    // Runs on every onResume, so coming back from DeviceListActivity refreshes the bind row.
    private fun loadDeviceList() {
        RetrofitFactory.getInstence().create(DeviceService::class.java)
                .list()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(DeviceListObserver())
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_trusteeship_detail
    }

    override fun initData() {
        setTitle("服务详情")
        mRvList.layoutManager = LinearLayoutManager(this@TrusteeshipDetailActivity)
        // Converts 10sp to pixels for the spacing between list items.
        mRvList.addItemDecoration(DefaultItemDecoration(0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt()))
        adapter.onItemClickListener = {
            cancelAiReservation(it)
        }
        mRvList.adapter = adapter
        // Must come before loadDetail, which uses orderId. The receiver is registered after the
        // first load.
        orderId = intent.getIntExtra("orderId", -1)
        loadDetail()
        LocalBroadcastManager.getInstance(this@TrusteeshipDetailActivity).registerReceiver(receiver, IntentFilter("order_ai_reservation"))
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches an activity being torn down.
        LocalBroadcastManager.getInstance(this@TrusteeshipDetailActivity).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        loadDeviceList()
    }

    // An inner class, so it writes straight into the activity's views and adapter. Each success
    // fully redraws the page.
    inner class AiDetailObserver(context: Context) : BaseObserver<OrderAiDetail>(context) {
        override fun onSuccees(t: BaseEntity<OrderAiDetail>) {
            val data = t.data
            mTvNumber.text = data.orderNo
            mTvTotal.text = "¥" + StringUtils.formatPrice(data.price)
            mTvDiscount.text = "-¥" + StringUtils.formatPrice(data.offerMoney)
            mTvActually.text = "¥" + StringUtils.formatPrice(data.payMoney)
            mTvName.text = data.name
            mTvPhone.text = data.phone
            mTvAddress.text = data.addres
            // States 0 and 5 hide the payment, time, count and bind rows. Only state 0 also shows
            // the cancel and pay buttons; any other state hides them again on a reload.
            if (data.orderState == 0 || data.orderState == 5) {
                mTvLabelPayType.visibility = View.GONE
                mTvPayType.visibility = View.GONE
                mTvLabelTime.visibility = View.GONE
                mTvTime.visibility = View.GONE
                mTvLabelCount.visibility = View.GONE
                mTvCount.visibility = View.GONE
                mTvLabelBind.visibility = View.GONE
                mTvBind.visibility = View.GONE
                mLlBtn.visibility = View.GONE
                if (data.orderState == 0) {
                    mLlBtn.visibility = View.VISIBLE
                    mTvCancel.visibility = View.VISIBLE
                    mTvPay.visibility = View.VISIBLE
                    mTvCancel.setOnClickListener(CancelClickListener(data))
                    mTvPay.setOnClickListener(PayClickListener(data))
                }
            } else {
                // A payType of 1 shows WeChat and any other value shows Alipay.
                mTvPayType.text = if (data.payType != 1) "支付宝支付" else "微信支付"
                // mLlBtn is hidden first, so a reload with no remaining uses hides the reservation
                // button even though mTvReservation keeps its visibility.
                mLlBtn.visibility = View.GONE
                mTvCancel.visibility = View.GONE
                mTvPay.visibility = View.GONE
                mTvTime.text = data.payAt ?: ""
                // Remaining uses are serviceCount minus useCount. For example, 10 and 3 shows 7
                // and offers a reservation. 10 and 10 shows 0 and offers none.
                mTvCount.text = (data.serviceCount - data.useCount).toString()
                if (data.serviceCount - data.useCount > 0) {
                    mLlBtn.visibility = View.VISIBLE
                    mTvReservation.visibility = View.VISIBLE
                    mTvReservation.setOnClickListener(ReservationClickListener(data))
                }
            }
            // Replaces, not appends, so repeated loads from the receiver or a cancel do not
            // duplicate rows.
            adapter.list.clear()
            adapter.list.addAll(data.reservationList)
            adapter.notifyDataSetChanged()
        }

        override fun onFailure(error: String) {
            showToast(error)
        }

        inner class ReservationClickListener(val detail: OrderAiDetail) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the whole detail as a fastjson string, not just its id.
                ReservationActivity.start(this@TrusteeshipDetailActivity, JSON.toJSONString(detail))
            }

        }

        inner class PayClickListener(val detail: OrderAiDetail) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Routing follows detail.payType, the same field the pay-type label reads.
                payOrder(detail.id, detail.payType)
            }

        }

        inner class CancelClickListener(val detail: OrderAiDetail) : View.OnClickListener {
            override fun onClick(v: View?) {
                // The order is cancelled only after confirmation. Passing true selects cancelAi
                // over the reservation cancel.
                val dialog = ConfirmDialog(this@TrusteeshipDetailActivity, "您确定取消订单吗？", "确定")
                dialog.setOnConfirmListener {
                    cancelAiReservation(detail.id, true)
                }
                dialog.show()
            }

        }

    }

    // Built without a context, unlike AiDetailObserver. Failures are ignored, so the bind row
    // keeps whatever it showed before.
    inner class DeviceListObserver : BaseObserver<List<Device>>() {
        override fun onFailure(error: String) {

        }

        override fun onSuccees(t: BaseEntity<List<Device>>) {
            // A null list, an empty list, or one with no device whose isBind is 1 counts as
            // unbound and offers a link to DeviceListActivity. One bound device is enough to show
            // "已绑定".
            if (t.data == null || t.data.isEmpty() || t.data.find { it.isBind == 1 } == null) {
                mTvBind.text = "去绑定"
                mTvBind.setTextColor(ContextCompat.getColor(this@TrusteeshipDetailActivity, R.color.tv_blue))
                mTvBind.setOnClickListener {
                    DeviceListActivity.start(this@TrusteeshipDetailActivity)
                }
            } else {
                mTvBind.text = "已绑定"
                mTvBind.setTextColor(ContextCompat.getColor(this@TrusteeshipDetailActivity, R.color.tv_black))
            }
        }
    }

}
