/*
 * Shows one order's details and lets the user pay when the order is still awaiting payment. The
 * order id arrives as an Intent extra read in initData. loadDetail runs on every onResume, fills
 * the views from OrderDetail and wires the pay button only for state 0. payOrder asks the server
 * for payment parameters and hands them to the WeChat SDK or, for pay type 2, runs Alipay's
 * PayTask on a worker thread and posts the result back through a Handler. Every request is tied to
 * the activity's DESTROY event.
 */
package com.zenbeza.pangu.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONOrderPay
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.OrderDetail
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.PayResult
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.utils.WxUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class OrderDetailEntityActivity : BaseActivity() {

    companion object Launcher{

        /**
         * Puts the id under the extra key "orderId", which initData reads back with the same key.
         */
        fun start( context: Context,  orderId:Int) {
            val intent = Intent(context, OrderDetailEntityActivity::class.java)
            intent.putExtra("orderId",orderId)
            context.startActivity(intent)
        }
    }


    /**
     * Stays -1 until initData runs; loadDetail and the pay button use whatever value it holds
     * then.
     */
    private var orderId = -1

    override fun getContentLayout(): Int = R.layout.activity_order_detail_entity


    override fun initData() {
        // The key must match the one written in start. If the extra is missing, -1 is kept and
        // still sent to the detail request.
        orderId=intent.getIntExtra("orderId",-1)
        setTitle("订单详情")
    }

    /**
     * The parameter hides the field of the same name, so the pay click handler below captures this
     * argument rather than reading the field later.
     */
    private fun loadDetail(orderId:Int) {

        // bindUntilEvent disposes the subscription on DESTROY, so a reply that arrives after the
        // activity is destroyed never reaches the view code in onSuccees.
        RetrofitFactory.getInstence()
                .create(OrderService::class.java)
                .detail(orderId)
                .compose(Transformer.setThread()).bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<OrderDetail>(this@OrderDetailEntityActivity) {
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSuccees(t: BaseEntity<OrderDetail>) {
                        val data=t.data
                        val product=data.product
                        ImageLoaderUtils.loadImageViewHolder(this@OrderDetailEntityActivity,product.cover,findViewById<ImageView>(R.id.mIvCover))
                        findViewById<TextView>(R.id.mTvProductName).text=product.name
                        // The price string starts with a one-character currency sign, which the
                        // next span shrinks on its own.
                        val priceString="￥" + StringUtils.formatPrice(data.price.toDouble())
                        val spannableString = SpannableString(priceString)
                        val sizeSpan=AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics).toInt())
                        // Range 0 to 1 covers only that sign; for "￥12.50" the 12sp size applies
                        // to "￥" and the digits keep the TextView's own size.
                        spannableString.setSpan(sizeSpan, 0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.mTvProductPrice).text=spannableString
                        findViewById<TextView>(R.id.mTvCreateAt).text="订单时间："+data.createAt
                        findViewById<TextView>(R.id.mTvOrderNo).text="订单号："+ data.orderNo
                        // Null fields from the server become empty text after the label, so the
                        // label still shows and "null" is never printed.
                        findViewById<TextView>(R.id.mTvExpressCompany).text="快递公司："+ (data.expressName?:"")
                        findViewById<TextView>(R.id.mTvExpressNo).text="快递单号："+ (data.expressNo?:"")

                        findViewById<TextView>(R.id.mTvName).text="姓名："+(data.name?:"")
                        findViewById<TextView>(R.id.mTvPhone).text="电话："+(data.phone?:"")
                        findViewById<TextView>(R.id.mTvAddress).text="地址："+(data.addres?:"")

                        // Any orderState outside 0 to 7 keeps this default label.
                        var orderStateString="未知"
                        // The button row is hidden before the when, so a reload after a state
                        // change clears a button left visible by an earlier state 0.
                        findViewById<LinearLayout>(R.id.mLlBtn).visibility=View.GONE
                        when(data.orderState){
                            1-> orderStateString="已支付"
                            0-> {//0表示待支付 1已支付 2使用中 3已完成 4已删除 5已取消"
                                orderStateString="待支付"
                                findViewById<LinearLayout>(R.id.mLlBtn).visibility=View.VISIBLE
                                // Each reload of a state 0 order replaces the listener, so one tap
                                // starts only one payment request.
                                findViewById<TextView>(R.id.mTvPay).setOnClickListener{
                                    payOrder(orderId,data.payType)
                                }
                            }
                            2-> orderStateString="使用中"
                            3-> orderStateString="已完成"
                            4-> orderStateString="已删除"
                            5-> orderStateString="已取消"
                            6-> orderStateString="待退款"
                            7-> orderStateString="已退款"
                        }
                        val orderStateSpan = SpannableString("订单状态："+orderStateString)
                        // The color span covers only the state text at the end; with a 5-character
                        // prefix and a 3-character state the total length is 8, so indices 5 to 8
                        // are colored.
                        orderStateSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailEntityActivity,R.color.tv_blue)),orderStateSpan.length-orderStateString.length,orderStateSpan.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.mTvOrderState).text=orderStateSpan

                    }
                })
    }

    /**
     * Runs on first display and again each time the user comes back to this screen, so the shown
     * state follows the server after a payment attempt.
     */
    override fun onResume() {
        super.onResume()
        loadDetail(orderId)
    }



    /**
     * 支付
     */


    private fun payOrder(orderId: Int, type: Int) {
        // Pay type is taken from the loaded order, not chosen on this screen.
        val json = JSONOrderPay()
        json.orderId = (orderId)
        json.type = (type)

        // Only type 2 goes to Alipay; every other value, including unknown ones, goes through the
        // WeChat request.
        if(json.type!=2){
            RetrofitFactory.getInstence()
                    .create(OrderService::class.java)
                    .payWx(json)
                    .compose(Transformer.setThread()).bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<WxPay>(this@OrderDetailEntityActivity) {
                        override fun onFailure(error: String) {
                            showToast(error)
                        }

                        override fun onSuccees(t: BaseEntity<WxPay>) {
                            // Copies the server's signed fields one to one into the SDK request;
                            // the field names differ between the model and PayReq, so each
                            // assignment has to be kept in step with both classes.
                            val pay=t.data
                            val req = PayReq()
                            req.appId = pay.appid
                            req.partnerId = pay.partnerid
                            req.prepayId = pay.prepayId
                            req.packageValue = pay.packageValue
                            req.nonceStr = pay.nonceStr
                            req.timeStamp = pay.timeStamp
                            req.sign = pay.paySign

                            WxUtils.getInstance(this@OrderDetailEntityActivity).pay(req,1)

                        }
                    })
        }else{
            RetrofitFactory.getInstence()
                    .create(OrderService::class.java)
                    .payAli(json)
                    .compose(Transformer.setThread()).bindUntilEvent(this, ActivityEvent.DESTROY)
                    .subscribe(object : BaseObserver<String>(this@OrderDetailEntityActivity) {
                        override fun onFailure(error: String) {
                            showToast(error)
                        }

                        override fun onSuccees(t: BaseEntity<String>) {
                            val trade_no=t.data
                            // A null or empty order string shows a toast and no payment is
                            // started.
                            if(TextUtils.isEmpty(trade_no)){
                                showToast("订单生成失败")
                            }else{
                                // Handler() with no Looper argument binds to the looper of the
                                // thread running onSuccees, so handleMessage runs on that thread
                                // rather than on the payment thread.
                                val mHandler: Handler = object : Handler() {
                                    override fun handleMessage(msg: Message) {
                                        when (msg.what) {
                                            1 -> {
                                                // msg.obj is the Map returned by payV2; the cast is
                                                // unchecked, and PayResult reads resultStatus from
                                                // it.
                                                val payResult = PayResult(msg.obj as Map<String, String>)
                                                val result = payResult.resultStatus
                                                // Only a resultStatus equal to the string 9000
                                                // starts SuccessActivity with 1; any other value,
                                                // including null, starts it with -1.
                                                if (TextUtils.equals(result, "9000")) {
                                                    SuccessActivity.start(this@OrderDetailEntityActivity,1)
                                                }  else {
                                                    SuccessActivity.start(this@OrderDetailEntityActivity,-1)
                                                }
                                            }
                                        }
                                    }
                                }
                                // payV2 blocks until the Alipay flow finishes, so it runs here
                                // instead of on the thread that owns the Handler.
                                val payRunnable = Runnable {
                                    val alipay = PayTask(this@OrderDetailEntityActivity)
                                    val result = alipay.payV2(t.data, true)
                                    val msg = Message()
                                    msg.what = 1
                                    msg.obj = result
                                    // what is set to 1 to match the only branch in handleMessage;
                                    // any other value would be dropped silently.
                                    mHandler.sendMessage(msg)
                                }
                                // 异步调用
                                val payThread = Thread(payRunnable)
                                // The thread is neither kept nor bound to the activity's
                                // lifecycle, so the payment flow and the Handler callback run even
                                // if the activity is destroyed first.
                                payThread.start()
                            }
                        }
                    })
        }

    }


}
