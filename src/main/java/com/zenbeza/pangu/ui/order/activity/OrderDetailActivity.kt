/*
 * Shows one order's details: a product summary, the price and total lines, buyer contact and
 * address, the service category, the order number and timestamps, three fields parsed from the
 * remark, the paid amount, an embedded product page and an action that depends on the order state.
 * The screen is opened through start, which puts the order id into the intent. initData reads the
 * id back and requests the detail at once, and every view is filled inside the success callback of
 * that one request. For an unused order, a button asks for confirmation and then calls use, which
 * closes the screen on success.
 */
package com.zenbeza.pangu.ui.order.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.OrderDetail
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.utils.AmountUtil
import com.zenbeza.pangu.utils.CommonUtils
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.widget.dialog.MyDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity() {
    companion object {
        /**
         * start and initData must use the same "orderId" extra key. A missing extra falls back to
         * -1, and that value is still sent as the order id.
         */
        fun start(context: Context, orderId: Int) {
            context.startActivity(Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("orderId", orderId)
            })
        }
    }

    // Holds the id read in initData; -1 means the intent carried no id.
    private var orderId = -1
    override fun getContentLayout(): Int {
        return R.layout.activity_order_detail
    }

    override fun initData() {
        orderId = intent.getIntExtra("orderId", -1)
        setTitle("订单详情")
        detail(orderId)
    }

    // The parameter shadows the field of the same name, so the confirm button below captures this
    // parameter value when it calls use.
    private fun detail(orderId: Int) {
        // Both requests in this class are bound to ActivityEvent.DESTROY, so the subscription is
        // disposed when the activity is destroyed. Failures only show the error text as a toast.
        RetrofitFactory.getInstence().create(OrderService::class.java)
            .detail(orderId)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<OrderDetail>(this) {
                override fun onSuccees(t: BaseEntity<OrderDetail>) {
                    val orderDetail = t.data
                    val product = orderDetail.product
                    ImageLoaderUtils.loadImageViewHolder(this@OrderDetailActivity, product.cover, mIvCover)
                    mTvProductName.text = product.name

                    val price = StringUtils.formatPrice(orderDetail.price.toDouble())
                    val ss2 = SpannableString("￥$price")
                    // The 12sp span covers only index 0 to 1, which is the currency sign. For
                    // "￥12.50" the sign is drawn smaller than the digits, which keep the size set
                    // by the layout.
                    ss2.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics).toInt()), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    mTvProductPrice.text = ss2


                    val ss = SpannableString("共计1件商品 合计：￥$price")
                    val colorSpan3 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_orange))
                    // The span starts at length - 1 - price.length, so it includes the currency
                    // sign before the price. With price "12.50" (5 characters), the last 6
                    // characters "￥12.50" turn orange and the item count keeps the default color.
                    ss.setSpan(colorSpan3, ss.length - 1 - price.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvTotal.text = ss

                    // Name and phone are separated by four spaces. Only the range 0 to name.length
                    // gets the black color and 15sp size, so the phone keeps the view's default
                    // style.
                    val ss1 = SpannableString("${orderDetail.name}    ${orderDetail.phone}")
                    val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_black))
                    ss1.setSpan(colorSpan1, 0, orderDetail.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss1.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics).toInt()), 0, orderDetail.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvName.text = ss1
                    mTvAddress.text = orderDetail.addres

                    // Type 1 and every unrecognised type produce the same label; only type 2
                    // differs.
                    val ss3 = when (product.type) {
                        1 -> {
                         SpannableString("服务类别：心脑血管")
                        }
                        2 -> {
                            SpannableString("服务类别：紧急呼叫")
                        }
                        else -> {
                            SpannableString("服务类别：心脑血管")
                        }
                    }

                    val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_6))
                    // Each possible label ends in a four-character category name, so length - 4
                    // colors exactly that name and leaves the prefix in the default color.
                    ss3.setSpan(colorSpan2, ss3.length - 4, ss3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvServiceType.text = ss3

                    val ss4 = SpannableString("订单编号：${orderDetail.orderNo}")
                    val colorSpan4 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_6))
                    // Coloring from length - orderNo.length to the end marks just the value. The
                    // same suffix span is used for the creation and payment times below.
                    ss4.setSpan(colorSpan4, ss4.length - orderDetail.orderNo.length, ss4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvOrderNumber.text = ss4

                    val ss5 = SpannableString("创建时间：${orderDetail.createAt}")
                    val colorSpan5 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_6))
                    ss5.setSpan(colorSpan5, ss5.length - orderDetail.createAt.length, ss5.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvCreateAt.text = ss5

                    // A null payAt becomes empty, so the label shows only its prefix and the span
                    // has zero length at the end of the text.
                    val payAt = orderDetail.payAt ?: ""
                    val ss6 = SpannableString("付款时间：$payAt")
                    val colorSpan6 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_6))
                    ss6.setSpan(colorSpan6, ss6.length - payAt.length, ss6.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvPayAt.text = ss6

                    val remark = orderDetail.remark
                    // The remark is read as ';'-separated values mapped in order to the ID card,
                    // sex and insurance number views. A null remark, or one with fewer than three
                    // parts such as "a;b", leaves all three views as the layout set them. Parts
                    // after the third are ignored.
                    val remarks = remark?.split(";")
                    if (!remarks.isNullOrEmpty() && remarks.size >= 3) {
                        mTvIdCard.text = remarks[0]
                        mTvSex.text = remarks[1]
                        mTvMedicalInsuranceNumber.text = remarks[2]
                    }

                    // payMoney goes through AmountUtil.divide with 100.0 and 2 and is shown via
                    // toPlainString. It gets the same smaller currency sign as the product price.
                    val payMoney = AmountUtil.divide(orderDetail.payMoney.toDouble(), 100.0, 2).toPlainString()
                    val payMoneySpan = SpannableString("￥$payMoney")
                    payMoneySpan.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics).toInt()), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    mTvPayMoney.text = payMoneySpan

                    // The settings are applied before loadUrl below, so they take effect for this
                    // page load. LOAD_NO_CACHE makes the page load from the network each time.
                    val settings = mWebView.settings
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    mWebView.isHorizontalScrollBarEnabled = false
                    mWebView.isVerticalScrollBarEnabled = false
                    //详情页 配置webView缓存机制
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    //设置文本字体编码
                    settings.defaultTextEncodingName = "UTF-8"
                    mWebView.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            // The 500 ms delay gives the page time to lay out before contentHeight
                            // is read. Height becomes contentHeight times scale, for example 800 ×
                            // 2.0 = 1600 px, so the WebView grows to its full content inside the
                            // surrounding layout. The top section is shown only after this resize.
                            mWebView.postDelayed({
                                run {
                                    val params = mWebView.layoutParams
                                    params.width = CommonUtils.getScreenWidth(this@OrderDetailActivity)
                                    params.height = (mWebView.contentHeight * mWebView.scale).toInt()
                                    mWebView.layoutParams = params
                                    mLlTop.visibility = View.VISIBLE
                                }
                            }, 500)
                        }

                        // Returning true stops every link navigation inside the WebView, so it
                        // stays on the product page.
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            return true
                        }
                    }
                    // The product id from the response picks which page is loaded.
                    mWebView.loadUrl("https://app.example/api/v1/product/detail?id=" + product.id)

                    // This when both sets the views for each state and returns the state text
                    // appended to the label. State 1 shows the action button. State 2 shows the
                    // use time and hides the button row. State 3 shows the use time and leaves the
                    // button row as the layout defines it. Any other value gives an empty text.
                    val oderState: String = when (orderDetail.orderState) {
                        1 -> {
                            mLlTop.visibility = View.VISIBLE
                            mTvUseAt.visibility = View.GONE
                            mTvComment.text = "去使用"
                            mTvComment.visibility = View.VISIBLE
                            mTvComment.setOnClickListener {
                                val myDialog = MyDialog(this@OrderDetailActivity, "是否使用该套餐？", "确定")
                                // use is called from the dialog's button listener, not from the
                                // tap on the action button itself.
                                myDialog.setOnBtnClickListener {
                                    use(orderId)
                                }
                                myDialog.show()
                            }
                            "未使用"
                        }
                        2 -> {
                            val ss = SpannableString("使用时间：${orderDetail.useAt}")
                            val colorSpan6 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_6))
                            // Same suffix-span pattern as above, coloring only the use time.
                            ss.setSpan(colorSpan6, ss.length - orderDetail.useAt.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvUseAt.text = ss

                            mLlBtn.visibility = View.GONE
                            "使用中"
                        }
                        3 -> {
                            val ss = SpannableString("使用时间：${orderDetail.useAt}")
                            val colorSpan6 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_6))
                            ss.setSpan(colorSpan6, ss.length - orderDetail.useAt.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            mTvUseAt.text = ss

                            "已完成"
                        }
                        else -> {
                            ""
                        }
                    }
                    val ss7 = SpannableString("订单状态：$oderState")
                    val colorSpan7 = ForegroundColorSpan(ContextCompat.getColor(this@OrderDetailActivity, R.color.tv_blue))
                    // With an unknown state, oderState is empty, so the label is just its prefix
                    // and the blue span has zero length.
                    ss7.setSpan(colorSpan7, ss7.length - oderState.length, ss7.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mTvOrderState.text = ss7
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }


    // Marks the order as used. On success it shows a toast and finishes the activity, so the
    // detail screen is closed rather than refreshed. On failure the screen stays open and shows
    // the error.
    fun use(orderId: Int) {
        RetrofitFactory.getInstence().create(OrderService::class.java)
            .use(orderId)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("使用成功")
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
