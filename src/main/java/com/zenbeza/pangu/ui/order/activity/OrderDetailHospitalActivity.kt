/*
 * Shows one hospital order. It is started with an orderId extra, then requests the order detail
 * and its process list in parallel. DetailObserver renders the detail and can start payment
 * through payOrder. Payment type 2 goes through Alipay: the SDK call runs on a worker thread and
 * its result is posted back through a Handler. Any other type builds a WeChat PayReq. Every
 * request is bound to the DESTROY event, so responses that arrive after the activity is destroyed
 * are dropped.
 */
package com.zenbeza.pangu.ui.order.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONOrderPay
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.OrderProcess
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.PayResult
import com.zenbeza.pangu.ui.order.adapter.OrderProcessAdapter
import com.zenbeza.pangu.utils.WxUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class OrderDetailHospitalActivity : BaseActivity() {


    override fun getContentLayout()=R.layout.activity_order_detail_hospital

    companion object {

        /**
         * The "orderId" key must match the one read in initData.
         */
        fun start(context: Context, orderId: Int) {
            val intent = Intent(context, OrderDetailHospitalActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }

        // Lets DetailObserver start the payment of this order
        fun payOrder(activity:OrderDetailHospitalActivity,orderId: Int, type: Int) {
            activity.pay(orderId,type)
        }
    }

    /**
     * Stays -1 when the extra is missing, and that value is sent to the requests unchanged.
     */
    private var orderId = -1

    override fun initData() {
        orderId = intent.getIntExtra("orderId", -1)

        setTitle("订单详情")
        // The layout manager is set here because loadProcess only sets the adapter when data
        // arrives.
        findViewById<RecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(this)
        // The two requests do not wait for each other, so either may render first.
        loadDetail(orderId)
        loadProcess(orderId)
    }

    /**
     * Is private, so the pay button reaches it only through the companion payOrder.
     */
    private fun pay(orderId: Int, type: Int) {
        val body = JSONOrderPay()
        body.orderId = orderId
        body.type = type
        if (body.type == 2) {

            RetrofitFactory.getInstence().create(OrderService::class.java).payAli(body)
                    .compose(Transformer.setThread())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<String>(this) {
                        override fun onFailure(msg: String) {
                            showToast(msg)
                        }

                        override fun onSuccees(result: BaseEntity<String>) {
                            // An empty order string from the server means there is nothing to hand
                            // to the Alipay SDK, so the flow stops with a toast.
                            if (TextUtils.isEmpty(result.data)) {
                                showToast("订单生成失败")
                                return
                            }
                            // A no-argument Handler binds to the Looper of the thread running
                            // onSuccees, so handleMessage runs there rather than on the worker
                            // thread.
                            val handler = object : Handler() {
                                override fun handleMessage(msg: Message) {
                                    when (msg.what) {
                                        1 -> {
                                            // The cast relies on the worker putting the Map from
                                            // payV2 into obj with what = 1.
                                            @Suppress("UNCHECKED_CAST") val resultMap = msg.obj as Map<String, String>
                                            val alipayResult = PayResult(resultMap)
                                            alipayResult.parseResult()
                                            val resultStatus = alipayResult.resultStatus()
                                            // 判断resultStatus 为“9000”则代表支付成功
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                // SuccessActivity receives 1 for the 9000 status and
                                                // -1 for any other status, including cancellation.
                                                SuccessActivity.start(this@OrderDetailHospitalActivity, 1)
                                            } else {
                                                SuccessActivity.start(this@OrderDetailHospitalActivity, -1)
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                            // payV2 blocks until the Alipay flow ends, so it runs on a separate
                            // thread and passes its result back by message.
                            val runnable = Runnable {
                                val payTask = PayTask(this@OrderDetailHospitalActivity)
                                val resultMap = payTask.payV2(result.data, true)
                                val msg = Message()
                                msg.what = 1
                                msg.obj = resultMap
                                handler.sendMessage(msg)
                            }
                            // A new thread is started per payment, and nothing joins or cancels
                            // it.
                            val payThread = Thread(runnable)
                            payThread.start()
                        }
                    })
        } else {
            RetrofitFactory.getInstence().create(OrderService::class.java).payWx(body)
                    .compose(Transformer.setThread())
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<WxPay>(this) {
                        override fun onFailure(msg: String) {
                            showToast(msg)
                        }

                        override fun onSuccees(result: BaseEntity<WxPay>) {
                            val pay = result.data
                            // Copies each WxPay field into the WeChat SDK request. The server's
                            // paySign becomes req.sign.
                            val req = PayReq()
                            req.appId = pay.appid
                            req.partnerId = pay.partnerid
                            req.prepayId = pay.prepayId
                            req.packageValue = pay.packageValue
                            req.nonceStr = pay.nonceStr
                            req.timeStamp = pay.timeStamp
                            req.sign = pay.paySign
                            WxUtils.getInstance(this@OrderDetailHospitalActivity).pay(req,1)
                        }
                    })
        }
    }

    /**
     * Rendering and error toasts are handled entirely by DetailObserver.
     */
    private fun loadDetail(orderId: Int) {
        RetrofitFactory.getInstence().create(OrderService::class.java).detail(orderId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(DetailObserver(this,orderId,this))
    }

    private fun useOrder(orderId: Int) {
        RetrofitFactory.getInstence().create(OrderService::class.java).use(orderId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onFailure(msg: String) {
                        showToast(msg)
                    }

                    // On success the screen closes after the toast.
                    override fun onSuccees(result: BaseEntity<String>) {
                        showToast("使用成功")
                        finish()
                    }
                })
    }


    private fun loadProcess(orderId: Int) {
        RetrofitFactory.getInstence().create(OrderService::class.java).process(orderId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<OrderProcess>(this) {
                    override fun onFailure(msg: String) {
                        showToast(msg)
                    }

                    override fun onSuccees(result: BaseEntity<OrderProcess>) {
                        // A null body or an empty item list leaves the RecyclerView without an
                        // adapter.
                        val pros = result.data?.items
                        if (pros == null || pros.isEmpty()) return

                        // Drops items whose title and remark are both empty, then any with a null
                        // remark. For example, title "A" with remark null passes the first filter
                        // but not the second, so only items with a non-null remark are listed.
                        val adapter = OrderProcessAdapter(
                            pros.filterNot { TextUtils.isEmpty(it.remark) && TextUtils.isEmpty(it.title) }
                            .filter { it.remark != null }
                        )
                        findViewById<RecyclerView>(R.id.mRvList).adapter = adapter
                    }
                })
    }


}
