/*
 * Runs a checkout screen for one product passed in as JSON. It shows the product and its price,
 * loads the default address, collects an ID card number, sex and medical insurance number, and
 * pays through Alipay or WeChat. Order state builds up in jsonOrder: initData sets the product id,
 * setAddress sets or clears the address id, and order() checks the inputs, fills in the remark,
 * count and payment type, then calls alipay() or wx(). Either payment path posts jsonOrder to
 * OrderService and hands the reply to the payment SDK, and a successful payment opens
 * SuccessActivity with the price. The receiver that wx() registers is removed in onDestroy.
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
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton

import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.JSON.JSONOrder
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.activity.AddAddressActivity
import com.zenbeza.pangu.ui.order.PayResult
import com.zenbeza.pangu.ui.warning.activity.SuccessActivity
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.utils.WxUtils
import com.zenbeza.pangu.widget.pw.SexPw
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_add_order.*

class AddOrderActivity : BaseActivity() {

    companion object {
        /**
         * The product travels as a JSON string under the "productJson" extra, and initData parses
         * it back into a Product.
         */
        fun start(context: Context, productJson: String) {
            val starter = Intent(context, AddOrderActivity::class.java)
            starter.putExtra("productJson", productJson)
            context.startActivity(starter)
        }
    }

    // Request body filled in over several steps: productId in initData, addressId in setAddress,
    // then remark, count and type in order(). It is then posted by alipay() or wx().
    private var jsonOrder = JSONOrder()
    // Formatted price, set once in initData. It is reused in the price views, the pay button and
    // the SuccessActivity launch on both payment paths.
    var price: String = ""


    override fun getContentLayout(): Int {
        return R.layout.activity_add_order
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        setTitle("提交订单")
        ImmersionBar.with(this).keyboardEnable(true).init()
        // If the extra does not parse to a Product, the screen closes before any view or field is
        // filled.
        var product = JSON.parseObject(intent.getStringExtra("productJson"), Product::class.java)
        if (product == null) {
            finish()
            return
        }
        jsonOrder.productId = product.id
        ImageLoaderUtils.loadImageViewHolder(this, product.cover, mIvCover)
        mTvProductName.text = product.name
        price = StringUtils.formatPrice(product.price.toDouble())
        var priceText = "￥$price"
        val span = SpannableString(priceText)
        // Converts 12sp to pixels at the current density. toInt() drops the fraction, because
        // AbsoluteSizeSpan takes whole pixels.
        val appFont = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()).toInt()//应用sp
        // The span covers only index 0, the "￥" sign, so the sign is drawn at 12sp and the digits
        // keep the view's size.
        span.setSpan(AbsoluteSizeSpan(appFont), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//参数二指定位置开始，参数三指定位置结束
        mTvProductPrice.text = span

        var totalText = "共计1件商品 合计：￥$price"
        val total = SpannableString(totalText)
        // The start index is total.length - 1 - price.length, so the orange span covers the "￥"
        // and the price. Example: with price "99.00" the text has 16 characters, the span starts
        // at 16 - 1 - 5 = 10 (the "￥"), and it runs to the end.
        total.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_orange)), total.length - 1 - price.length, total.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTotal.text = total
        mTvBtn.text = "支付" + price + "元"
        // Requests the default address right away. Until the reply arrives, addressId stays at the
        // JSONOrder default.
        address()

        mLlAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SelectAddressActivity.start(this@AddOrderActivity)
            }
        })
        mTvNotAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AddAddressActivity.startResult(this@AddOrderActivity, HttpConfig.ActivityType.ORDER_ADD.name)
            }
        })
        // Checking WeChat by default means mRg always has a checked button when order() looks up
        // checkedRadioButtonId.
        mRbWx.isChecked = true
        // Product types 1 and 2 get their own no-refund notice, and every other type gets an empty
        // note.
        mTvNotes.text = when (product.type) {
            1 -> "2.医疗事务全托服务套餐购买后不支持退款"
            2 -> "2.紧急呼叫套餐购买后不支持退款。"
            3 -> ""
            else -> ""
        }
        mTvBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                order()
            }
        })
        mTvSex.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var pw = SexPw(this@AddOrderActivity)
                // The popup callback writes the chosen text into mTvSex. order() later reads that
                // text and requires it to be non-empty.
                pw.setOnDataCallBack { data: String ->
                    mTvSex.text = data
                }
                pw.showPopupWindow(mTvSex)
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches need requestCode 10002. Result 10002 applies the address JSON returned in
        // data, and 10003 reloads the default address from the server.
        if (requestCode == 10002 && resultCode == 10002) {
            // The parsed address may be null, and setAddress handles null by showing the
            // no-address prompt.
            var address = JSON.parseObject(data?.getStringExtra("address"), Address::class.java)
            setAddress(address)
        }
        if (requestCode == 10002 && resultCode == 10003) {
            address()
        }
    }


    // A null address shows the "no address" prompt and clears jsonOrder.addressId, so no hidden
    // address is ordered with.
    private fun setAddress(address: Address?) {
        if (address == null) {
            mTvNotAddress.visibility = View.VISIBLE
            mLlAddress.visibility = View.GONE
            jsonOrder.addressId = 0
            return
        }
        mTvNotAddress.visibility = View.GONE
        mLlAddress.visibility = View.VISIBLE
        jsonOrder.addressId = address.id
        var text = address.name + "    " + address.phone
        var span = SpannableString(text)
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_black)), 0, address.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        val appFont = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, getResources().getDisplayMetrics()).toInt()//应用sp
        span.setSpan(AbsoluteSizeSpan(appFont), 0, address.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//参数二指定位置开始，参数三指定位置结束
        mTvName.text = span
        mTvAddress.text = address.allAddress

        // This watcher is attached inside setAddress, so it is added each time an address is
        // applied.
        mEtIDCard.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Debounce: each keystroke cancels the pending check and schedules it again 1000
                // ms later. Validation runs only after a full second with no typing.
                handler.removeCallbacks(delayRun)
                handler.postDelayed(delayRun, 1000)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    // Created while the activity is constructed, so it posts delayRun to that thread's looper and
    // delayRun can touch the views.
    private val handler = Handler()
    // Only warns. An empty field is skipped and a malformed number shows a toast, but neither
    // blocks anything; order() repeats the check before submitting.
    private val delayRun = Runnable {
        if (TextUtils.isEmpty(mEtIDCard.text.toString().trim())) {
            return@Runnable
        }
        if (!StringUtils.isCardNo(mEtIDCard.text.toString().trim())) {
            showToast("身份证号格式不正确")
        }
    }

    private fun address() {
        RetrofitFactory.getInstence().create(AddressService::class.java)
                .addressDefault()
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<Address>(this) {
                    override fun onSuccees(result: BaseEntity<Address>) {
                        // result.data may be null when there is no default address, which takes
                        // the no-address branch of setAddress.
                        setAddress(result.data)
                    }

                    override fun onFailure(msg: String) {
                        showToast(msg)
                    }

                })
    }

    private fun order() {
        // addressId is set only in setAddress. A value below 1 means no address is applied.
        if (jsonOrder.addressId < 1) {
            showToast("请选择地址")
            return
        }
        // The checks run in a fixed order (address, ID card, sex, insurance number), and the first
        // failure shows its toast and returns. Nothing is sent until all of them pass.
        var idCard = mEtIDCard.text.toString().trim()
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号")
            return
        }
        if (!StringUtils.isCardNo(idCard)) {
            showToast("身份证号格式不正确")
            return
        }
        var sex = mTvSex.text.toString().trim()
        if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别")
            return
        }
        var medicalInsuranceNumber = mEtMedicalInsuranceNumber.text.toString().trim()
        if (TextUtils.isEmpty(medicalInsuranceNumber)) {
            showToast("请输入医保号")
            return
        }
        // The three values are joined with ";", for example "idCard;sex;number", in that order,
        // into the single remark field.
        jsonOrder.remark = "$idCard;$sex;$medicalInsuranceNumber"
        jsonOrder.count = 1
        var rb: RadioButton = findViewById(mRg.checkedRadioButtonId)
        // The checked radio button's tag must hold an integer, which becomes the payment type.
        // Type 2 goes to Alipay and every other value goes to WeChat.
        jsonOrder.type = rb.tag.toString().toInt()
        when (jsonOrder.type) {
            2 -> alipay()
            else -> wx()
        }
    }

    private fun alipay() {
        RetrofitFactory.getInstence().create(OrderService::class.java)
                .alipay(jsonOrder)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<String>(this) {
                    override fun onSuccees(result: BaseEntity<String>) {
                        // An empty order string from the server stops here with a toast, so payV2
                        // is never called with empty data.
                        if (TextUtils.isEmpty(result.data)) {
                            showToast("订单生成失败")
                            return
                        }
                        // mHandler is bound to the thread that runs onSuccees, so handleMessage
                        // runs there rather than on the payment thread.
                        val mHandler: Handler = @SuppressLint("HandlerLeak")
                        object : Handler() {
                            override fun handleMessage(msg: Message) {
                                when (msg.what) {
                                    1 -> {
                                        // what = 1 is the tag set in payRunnable. msg.obj is the
                                        // map returned by payV2, which PayResult wraps.
                                        val payResult = PayResult(msg.obj as Map<String, String>)
                                        payResult.result

                                        // Only resultStatus "9000" is treated as success and opens
                                        // SuccessActivity with the price. Any other status shows a
                                        // failure toast.
                                        if (TextUtils.equals(payResult.resultStatus, "9000")) {
                                            SuccessActivity.start(this@AddOrderActivity, price)
                                        } else {
                                            showToast("支付失败")
                                        }
                                    }
                                }
                            }
                        }
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
                        // result goes back through mHandler as a Message.
                        var payRunnable = Runnable {
                            val alipay = PayTask(this@AddOrderActivity)
                            val result = alipay.payV2(result.data, true)
                            val msg = Message()
                            msg.what = 1
                            msg.obj = result
                            mHandler.sendMessage(msg)
                        }
                        val payThread = Thread(payRunnable)
                        payThread.start()
                    }

                    override fun onFailure(msg: String) {
                        showToast(msg)
                    }

                })
    }

    private fun wx() {
        RetrofitFactory.getInstence().create(OrderService::class.java)
                .wx(jsonOrder)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<WxPay>(this) {
                    override fun onSuccees(result: BaseEntity<WxPay>) {
                        val wxPay = result.data
                        // Copies each field of the server's WxPay reply into the WeChat SDK
                        // request; paySign goes into sign.
                        var payReq = PayReq()
                        payReq.appId = wxPay.appid
                        payReq.partnerId = wxPay.partnerid
                        payReq.prepayId = wxPay.prepayId
                        payReq.packageValue = wxPay.packageValue
                        payReq.nonceStr = wxPay.nonceStr
                        payReq.timeStamp = wxPay.timeStamp
                        payReq.sign = wxPay.paySign
                        // Registered once; WXPayEntryActivity sends WeChat's errCode (0 = paid).
                        if (broadcastReceiver == null) {
                            broadcastReceiver = object : BroadcastReceiver() {
                                override fun onReceive(context: Context, intent: Intent) {//支付后 成功支付界面
                                    // A missing errCode defaults to -1 and counts as a failure,
                                    // the same as any non-zero code.
                                    if (intent.getIntExtra("errCode", -1) == 0) SuccessActivity.start(this@AddOrderActivity, price)
                                    else showToast("支付失败")
                                }
                            }
                            var localBroadcastManager = LocalBroadcastManager.getInstance(this@AddOrderActivity)
                            // Registers through LocalBroadcastManager for the "wx_pay" action, so
                            // only broadcasts sent inside this app reach it.
                            localBroadcastManager.registerReceiver(broadcastReceiver!!, IntentFilter("wx_pay"))
                        }
                        // A false return from WxUtils.pay shows a failure toast at once. Otherwise
                        // the result arrives later through the receiver.
                        if (!WxUtils.getInstance(this@AddOrderActivity).pay(payReq)) showToast("支付失败")
                    }

                    override fun onFailure(msg: String) {
                        showToast(msg)
                    }
                })
    }

    // Stays null until the first successful wx() reply. Being non-null means the receiver is
    // registered, which is what wx() and onDestroy check.
    var broadcastReceiver: BroadcastReceiver? = null

    override fun onDestroy() {
        // Unregisters only if wx() registered the receiver, and does so before super.onDestroy().
        if (broadcastReceiver != null) {
            var localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.unregisterReceiver(broadcastReceiver!!)
        }
        super.onDestroy()
    }

}
