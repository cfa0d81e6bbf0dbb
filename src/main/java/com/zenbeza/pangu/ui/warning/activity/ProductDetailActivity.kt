/*
 * Shows one product's details. The companion start() puts the id into the Intent, initData reads
 * it back, wires the phone button and calls info(). info() fetches a ProductDetail through the
 * Retrofit ProductService on the threads set by Transformer. A successful reply fills the cover,
 * name, price, service rows and a WebView description, and wires the comment and purchase buttons.
 * Purchase may ask for confirmation before opening AddOrderActivity with the detail as JSON, and a
 * failed request only shows a toast.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.ProductDetail
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.activity.AddOrderActivity
import com.zenbeza.pangu.utils.CommonUtils
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.widget.dialog.MyDialog
import com.meiqia.meiqiasdk.util.MQUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_product_detail.*

class ProductDetailActivity : BaseActivity() {

    // Stays -1 when the Intent carries no id, and info() still sends that value to the service.
    private var productId = -1 //产品ID

    companion object {
        /**
         * Stores the id under the "productId" key that initData reads back, so the two must keep
         * the same key.
         */
        fun start(context: Context, productId: Int) {
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra("productId", productId)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_product_detail
    }

    override fun initData() {
        // The default -1 matches the field's initial value, and nothing here stops the request
        // when the extra is absent.
        productId = intent.getIntExtra("productId", -1)
        setTitle("套餐详情")
        mTvPhone.setOnClickListener {
            CommonUtils.dial(this)
        }
        // Most views are filled only inside the success callback, so until the reply arrives they
        // show their layout defaults.
        info()
    }

    private fun info() {
        RetrofitFactory.getInstence().create(ProductService::class.java)
            .info(productId)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<ProductDetail?>(this) {
                @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
                override fun onSuccees(t: BaseEntity<ProductDetail?>) {

                    // With no data the method returns early, so the comment and purchase buttons
                    // never get click listeners.
                    if (t.data == null) {
                        return
                    }

                    val data: ProductDetail = t.data!!

                    val layoutParams: ViewGroup.LayoutParams = mIvCover.layoutParams
                    // Keeps the cover at a width-to-height ratio of 2.43. For example, a 1080 px
                    // wide screen gives 1080 / 2.43 = 444.4, truncated to 444 px.
                    layoutParams.height = (CommonUtils.getScreenWidth(this@ProductDetailActivity) / 2.43).toInt()
                    mIvCover.layoutParams = layoutParams
                    ImageLoaderUtils.loadImageViewHolder(this@ProductDetailActivity, data.cover, mIvCover)

                    mTvName.text = data.name

                    val price = StringUtils.formatPrice(data.price.toDouble())
                    val spannable = SpannableString("￥$price")

                    val textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20F,
                        resources.displayMetrics).toInt()
                    // The span starts at index 1 to skip the currency sign and covers only the
                    // digits. For a price of "99.00" the text has 6 chars, so the span covers
                    // indices 1 to 6 and enlarges the number to 20sp.
                    spannable.setSpan(AbsoluteSizeSpan(textSizePx), 1, price.length + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    mTvPrice.text = spannable

                    // Type 3 hides both the time and address rows, and every other type shows them
                    // with values from the reply.
                    if (data.type == 3) {
                        mTvTime.visibility = View.GONE
                        mTvAddress.visibility = View.GONE
                    } else {
                        mTvTime.text = "服务时间：${data.serviceHours}"
                        mTvAddress.text = "服务地点：${data.serviceAddress}"
                    }

                    mTvComment.setOnClickListener {
                        CommentListActivity.start(this@ProductDetailActivity, productId)
                    }

                    val settings: WebSettings = mWebView.settings
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    mWebView.isHorizontalScrollBarEnabled = false
                    mWebView.isVerticalScrollBarEnabled = false
                    mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    // The TEXT_AUTOSIZING layout is used from API 19 onward, and older devices
                    // fall back to NORMAL.
                    if (Build.VERSION.SDK_INT >= 19) {
                        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                    } else settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                    mWebView.settings.defaultTextEncodingName = "UTF-8"
                    mWebView.webViewClient = object : WebViewClient() {
                        // The content height is only known after rendering, so it is read 500 ms
                        // later. contentHeight is in CSS pixels and is multiplied by scale to get
                        // view pixels, so 800 × 2.0 gives 1600 px.
                        override fun onPageFinished(view: WebView, url: String) {
                            // Resize the WebView to fit its rendered content
                            mWebView.postDelayed(object : Runnable {
                                override fun run() {
                                    val layoutParams = mWebView.layoutParams
                                    layoutParams.width = MQUtils.getScreenWidth(this@ProductDetailActivity)
                                    val contentHeight = mWebView.contentHeight.toFloat()
                                    layoutParams.height = (contentHeight * mWebView.scale).toInt()
                                    mWebView.layoutParams = layoutParams
                                }
                            }, 500)
                        }

                        // Returning true makes the WebView ignore link clicks, so it stays on the
                        // loaded description.
                        override fun shouldOverrideUrlLoading(
                            view: WebView, url: String
                        ): Boolean {
                            return true
                        }
                    }
                    // Uses data.id from the reply rather than the productId field.
                    mWebView.loadUrl("https://app.product-service.example/api/v1/product/detail?id=" + data.id)

                    mTvPurchase.setOnClickListener {
                        // A positive orderCount means earlier orders exist. The dialog's button
                        // then continues to the order screen, while without such orders the order
                        // screen opens at once.
                        if (data.orderCount > 0) {
                            val dialog = MyDialog(this@ProductDetailActivity,
                                "您还有该产品的未使用订单，\n是否继续购买？", "购买")
                            dialog.setOnBtnClickListener {
                                AddOrderActivity.start(this@ProductDetailActivity,
                                    JSON.toJSONString(t.data))
                            }
                            dialog.show()
                        } else {
                            AddOrderActivity.start(this@ProductDetailActivity,
                                JSON.toJSONString(t.data))
                        }
                    }

                }

                // The error text goes straight into a toast, and the detail views stay unfilled.
                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
