/*
 * Shows a purchase screen for one product passed in as JSON, lets a logged-in user pick a patient
 * record and an optional coupon, then pays through Alipay or WeChat. initData parses the product,
 * fills the views and wires the click handlers. The patient pick comes back through
 * onActivityResult into fillAddress, and a coupon pick updates the shown total through showTotal.
 * The shared `order` collects productId, addressId, couponId, count and type before submitOrder
 * picks a payment path. loadProductCoupons fills `coupons`, which the coupon dialog reads, and the
 * activity retries that load on resume until one request succeeds.
 */
package com.zenbeza.pangu.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import android.widget.RadioButton
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.JSON.JSONOrder
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.CouponService
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.retrofit.model.Coupon
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.retrofit.model.WxPay
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.PayResult
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.utils.WxUtils
import com.zenbeza.pangu.widget.popup.CouponSelectDialog
import com.zenbeza.pangu.widget.dialog.LoginDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_add_trusteeship_order.*

class AddTrusteeshipOrderActivity : BaseActivity() {

    companion object {
        /**
         * The product goes in as a JSON string under the "productJson" extra, which initData
         * parses back into a Product.
         */
        fun start(context: Context, productJson: String) {
            val intent = Intent(context, AddTrusteeshipOrderActivity::class.java)
            intent.putExtra("productJson", productJson)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_add_trusteeship_order

    // Stays null only if parsing fails, and in that case initData finishes the activity before
    // anything reads it.
    var product: Product? = null
    // Set only when a coupon request succeeds, so onResume keeps retrying after a failure or after
    // the user logs in later.
    var couponLoaded = false

    @SuppressLint("SetTextI18n")
    override fun initData() {
        ImmersionBar.with(this).keyboardEnable(true).init()
        setTitle("购买")
        product = JSON.parseObject(intent.getStringExtra("productJson"), Product::class.java)
        if (product == null) {
            finish()
            return
        }
        // Inside this block `this` is the product, so the activity is reached through the labelled
        // this@AddTrusteeshipOrderActivity.
        product?.apply {
            order.productId = this.id
            ImageLoaderUtils.loadImageViewHolder(this@AddTrusteeshipOrderActivity, this.cover, mIvCover)
            mTvProductName.text = this.name
            // Kept as a field because the summary span below is measured from its length.
            priceText = StringUtils.formatPrice(this.price.toDouble())
            val string = SpannableString("￥$priceText")
            val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12.0f,
                resources.displayMetrics
            ).toInt()
            // Only index 0, the leading ￥, is set to 12sp, so the digits keep the view's own size.
            string.setSpan(AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            mTvProductPrice.text = string

            val st = SpannableString("共计1件商品 合计：￥$priceText")
            val textColor = ContextCompat.getColor(this@AddTrusteeshipOrderActivity, R.color.tv_orange)
            // Colours the ￥ and the price. With priceText "12.00" the string is 16 chars long, so
            // the span starts at 16-1-5 = 10, which is the ￥.
            st.setSpan(
                ForegroundColorSpan(textColor), st.length - 1 - priceText.length,
                st.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            mTvTotal.text = st
            // The total starts at the undiscounted price and is redrawn each time a coupon is
            // picked.
            showTotal(this.price)
            mTvSelect.apply {
                text = "请选择就诊人"
                setOnClickListener {
                    // Both selectors show the login dialog instead of acting while the user is
                    // logged out.
                    if (!UserHelper.isLogin()) {
                        LoginDialog(this@AddTrusteeshipOrderActivity).show()
                    } else {
                        SelectAddressActivity.start(this@AddTrusteeshipOrderActivity)
                    }
                }
            }
            mTvSelectCoupon.setOnClickListener {
                if (!UserHelper.isLogin()) {
                    LoginDialog(this@AddTrusteeshipOrderActivity).show()
                } else {
                    // A new dialog is built on each click, so it always gets the current contents
                    // of `coupons`.
                    val dialog = CouponSelectDialog(this@AddTrusteeshipOrderActivity, coupons)
                    dialog.setOnCouponSelectedListener {
                        val total: Int
                        // A null pick clears the coupon, so the order is sent without one and the
                        // full price is shown.
                        if (it == null) {
                            order.couponId = null
                            total = this.price
                            mTvSelectCoupon.text = "请选择优惠券"
                        } else {
                            order.couponId = it.id
                            // The amount is shown divided by 100, so an amount of 500 reads
                            // "优惠¥5.0". Only the first two chars, 优惠, are coloured black.
                            val string = SpannableString("优惠¥${it.amount / 100.0}")
                            val color = ContextCompat.getColor(this@AddTrusteeshipOrderActivity, R.color.tv_black)
                            string.setSpan(ForegroundColorSpan(color), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvSelectCoupon.text = string
                            // The total is clamped at zero. A price of 1000 with a coupon of 1500
                            // shows 0, and with a coupon of 300 it shows 700.
                            if (this.price - it.amount <= 0) {
                                total = 0
                            } else {
                                total = this.price - it.amount
                            }
                        }
                        showTotal(total)
                    }
                    dialog.show(it)
                }
            }
            mRbWx.isChecked = true
            mTvBtn.setOnClickListener { submitOrder() }
            // A logged-out user gets no coupon load here. onResume covers that case once
            // couponLoaded is still false and the user is logged in.
            if (UserHelper.isLogin()) {
                loadProductCoupons(this.id)
            }
        }
    }

    var priceText: String = ""
    // Holds the fields sent by both payment calls. Only submitOrder sets count and type, just
    // before it sends the order.
    private var order = JSONOrder()

    @SuppressLint("SetTextI18n")
    private fun fillAddress(address: Address) {
        // Clears the placeholder prompt so that the filled name, phone and address rows take its
        // place.
        mTvSelect.text = null
        order.addressId = address.id
        mTvName.text = address.name
        mTvPhone.text = address.phone
        mTvAddress.text = address.allAddress
        mTvName.visibility = View.VISIBLE
        mTvNameLabel.visibility = View.VISIBLE
        mTvPhone.visibility = View.VISIBLE
        mTvPhoneLabel.visibility = View.VISIBLE
        mTvAddress.visibility = View.VISIBLE
        mTvAddressLabel.visibility = View.VISIBLE
        // The contact row is shown for every orderType except 3. orderType is declared as -1
        // below.
        if (orderType != 3) {
            mTvContact.text = address.concatName + "    " + address.concatPhone
            mTvContact.visibility = View.VISIBLE
            mTvContactLabel.visibility = View.VISIBLE
        }
    }

    private var orderType = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is read as a patient pick only when both the request code and the result code
        // are 10002.
        if (requestCode == 10002 && resultCode == 10002) {
            val address = JSON.parseObject(data?.getStringExtra("address"), Address::class.java)
            fillAddress(address)
        }
    }

    override fun onResume() {
        super.onResume()
        // A failed request leaves couponLoaded false, so the coupons are requested again on every
        // resume until one succeeds.
        if (!couponLoaded && UserHelper.isLogin()) {
            loadProductCoupons(product!!.id)
        }
    }

    // This list object is shared with CouponSelectDialog and is replaced only by a successful,
    // non-empty response.
    var coupons = mutableListOf<Coupon>()

    private fun loadProductCoupons(id: Int) {
        val apiService = RetrofitFactory.getInstence().create(CouponService::class.java)
        apiService.productCoupon(id)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<List<Coupon>>() {
                // A failure is silent: the coupon label keeps its old text and couponLoaded stays
                // false.
                override fun onFailure(error: String) {
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccees(t: BaseEntity<List<Coupon>>) {
                    couponLoaded = true
                    // A null data field throws here. The list is cleared before adding, so
                    // repeated loads do not pile up duplicates.
                    if (t.data!!.isNotEmpty()) {
                        coupons.clear()
                        coupons.addAll(t.data!!)
                        mTvSelectCoupon.text = "${t.data!!.size}张可用优惠券"
                    } else {
                        mTvSelectCoupon.text = "无可用优惠券"
                    }

                }
            })
    }

    private fun submitOrder() {
        // A value below 1 means no patient has been picked, because only fillAddress sets
        // addressId.
        if (order.addressId < 1) {
            showToast("请选择就诊人")
            return
        }
        // The count is always 1, matching the fixed "共计1件商品" text shown in initData.
        order.count = 1
        // The payment type is parsed from the tag of the checked radio button, so every button in
        // mRg needs an integer tag. WeChat is pre-checked in initData. A tag of 2 selects Alipay;
        // any other value goes to WeChat.
        order.type = findViewById<RadioButton>(mRg.checkedRadioButtonId).tag.toString().toInt()

        if (order.type == 2) {
            payByAlipay()
        } else {
            payByWechat()
        }
    }

    private fun payByAlipay() {
        val apiService = RetrofitFactory.getInstence().create(OrderService::class.java)
        // A non-empty data string in the response is passed to the Alipay SDK as the order info.
        apiService.alipaAi(order)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onFailure(error: String) {
                    showToast(error)
                }

                override fun onSuccees(t: BaseEntity<String>) {
                    if (TextUtils.isEmpty(t.data)) {
                        showToast("订单生成失败")
                    } else {
                        // The Handler is created inside this callback, so it binds to the looper
                        // of the thread that runs onSuccees. The pay thread hands the result back
                        // through it, and the screen change happens there.
                        val mHandler = object : Handler() {
                            override fun handleMessage(msg: Message) {
                                when (msg.what) {
                                    1 -> {
                                        @Suppress("UNCHECKED_CAST")
                                        val payResult = PayResult(msg.obj as Map<String, String>)
                                        val resultInfo = payResult.result
                                        val resultStatus = payResult.resultStatus
                                        // 判断resultStatus 为9000则代表支付成功
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            // Both outcomes open the same screen, with 1 for
                                            // status 9000 and -1 for any other status. Both pass
                                            // 5, the same value that payByWechat gives to
                                            // WxUtils.pay.
                                            SuccessActivity.start(
                                                this@AddTrusteeshipOrderActivity,
                                                1,
                                                5
                                            )
                                        } else {
                                            SuccessActivity.start(
                                                this@AddTrusteeshipOrderActivity,
                                                -1,
                                                5
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // payV2 blocks until the Alipay flow ends, so it runs on its own thread.
                        // The true argument asks the SDK to show its loading view.
                        val payRunnable = Runnable {
                            val alipay = PayTask(this@AddTrusteeshipOrderActivity)
                            val result = alipay.payV2(t.data, true)

                            // what = 1 is the only case that handleMessage handles.
                            val msg = Message()
                            msg.what = 1
                            msg.obj = result
                            mHandler.sendMessage(msg)
                        }
                        Thread(payRunnable).start()
                    }
                }
            })
    }

    private fun payByWechat() {
        val apiService = RetrofitFactory.getInstence().create(OrderService::class.java)
        apiService.wxAi(order)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<WxPay>(this) {
                override fun onFailure(error: String) {
                    showToast(error)
                }

                override fun onSuccees(t: BaseEntity<WxPay>) {
                    // A null data field throws at the !! below. Each WxPay field is copied one by
                    // one into the SDK's PayReq.
                    val wxPay = t.data
                    val req = PayReq()
                    req.appId = wxPay!!.appid
                    req.partnerId = wxPay.partnerid
                    req.prepayId = wxPay.prepayId
                    req.packageValue = wxPay.packageValue
                    req.nonceStr = wxPay.nonceStr
                    req.timeStamp = wxPay.timeStamp
                    req.sign = wxPay.paySign
                    // No result is handled here. 5 is the same value passed to SuccessActivity on
                    // the Alipay path.
                    WxUtils.getInstance(this@AddTrusteeshipOrderActivity).pay(req, 5)
                }
            })
    }

    private fun showTotal(total: Int) {
        // Redraws the total label from an amount. A total of 0 and a full price are both drawn the
        // same way.
        val string = SpannableString("总金额：￥${StringUtils.formatPrice(total.toDouble())}")
        // Chars 0 to 3, 总金额：, are drawn black.
        string.setSpan(ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 18.0f,
            resources.displayMetrics
        ).toInt()
        // Index 4 is the ￥, so the 18sp span starts at index 5 and enlarges only the formatted
        // amount.
        string.setSpan(AbsoluteSizeSpan(size), 5, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        mTvTotalMoney.text = string
    }
}
