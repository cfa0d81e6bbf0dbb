/*
 * Shows the details of one help package. initData sets the title and a dial action, then list()
 * chains two requests: it takes the id of the first item from page 1 of helpList and fetches that
 * item's detail through info. The chain is bound to the activity's DESTROY event, so a response
 * that arrives after the screen is destroyed is dropped. On success the callback fills in the
 * name, a cover sized from the screen width, the price with an enlarged amount, the service time
 * and place, a comment link, an embedded product page and the purchase button. Failures appear as
 * a toast.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.retrofit.model.ProductDetail
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.activity.AddOrderActivity
import com.zenbeza.pangu.utils.AmountUtil
import com.zenbeza.pangu.utils.CommonUtils
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.widget.dialog.MyDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.functions.Function

class ProductHelpDetailActivity : BaseActivity() {


    /**
     * Every findViewById in this class looks up an id in this layout, so renaming an id there
     * breaks the lookups here.
     */
    override fun getContentLayout(): Int {
        return R.layout.activity_product_detail
    }

    companion object {
        /**
         * Takes no product id: the product shown is picked at load time as the first entry of the
         * help list.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ProductHelpDetailActivity::class.java))
        }
    }

    override fun initData() {
        setTitle("套餐详情")

        // The dial action is set before any request runs, so it works even when loading fails or
        // returns nothing.
        findViewById<TextView>(R.id.mTvPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonUtils.dial(this@ProductHelpDetailActivity)
            }

        })

        list()
    }

    private fun list() {
        // Loads the first help product and then its details; closes the screen when there is none
        RetrofitFactory.getInstence().create(ProductService::class.java).helpList(1).flatMap(object : Function<BaseEntity<List<Product>>, Observable<BaseEntity<ProductDetail>>> {
            override fun apply(t: BaseEntity<List<Product>>): Observable<BaseEntity<ProductDetail>> {
                // With a null or empty list the screen closes and the empty stream completes
                // without calling onSuccees, so no detail request is sent.
                if (t.data == null || t.data.isEmpty()) {
                    finish()
                    return Observable.empty()
                }
                // Only the first product of the list is used; any later entries are ignored.
                return RetrofitFactory.getInstence().create(ProductService::class.java).info(t.data[0].id)
            }

        }).compose(Transformer.setThread())
                .bindUntilEvent(this@ProductHelpDetailActivity, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<ProductDetail>(this@ProductHelpDetailActivity) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccees(t: BaseEntity<ProductDetail>) {
                        // With null data the method returns early and every view keeps its layout
                        // defaults, with no purchase or comment listener attached.
                        if (t.data == null) {
                            return
                        }
                        val data = t.data

                        val mTvName = findViewById<TextView>(R.id.mTvName)
                        mTvName.text = data.name

                        val mIvCover = findViewById<ImageView>(R.id.mIvCover)
                        val layoutParams = mIvCover.layoutParams
                        // The cover height follows the screen width, so its aspect ratio stays
                        // fixed; for example, 1080 px / 2.43 = 444.4, which truncates to 444 px.
                        layoutParams.height = (CommonUtils.getScreenWidth(this@ProductHelpDetailActivity) / 2.43).toInt()
                        mIvCover.layoutParams = layoutParams

                        ImageLoaderUtils.loadImageViewHolder(this@ProductHelpDetailActivity, data.cover, mIvCover)

                        mTvName.text = data.name
                        // The price is divided by 100 at two decimals; if it is 12345, the text
                        // becomes 123.45.
                        val numberOfMoney = AmountUtil.divide(data.price.toDouble(), 100.0, 2).toPlainString()
                        val sb = SpannableString("￥$numberOfMoney")
                        val moneySize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, this@ProductHelpDetailActivity.resources.displayMetrics).toInt()
                        // The span runs from index 1 to length + 1, so it enlarges only the digits
                        // and leaves the leading currency sign at the default size; for "￥123.45"
                        // it covers indexes 1 to 7.
                        sb.setSpan(AbsoluteSizeSpan(moneySize), 1, numberOfMoney.length + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.mTvPrice).text = sb

                        findViewById<TextView>(R.id.mTvTime).text = "服务时间：" + data.serviceHours

                        findViewById<TextView>(R.id.mTvAddress).text = "服务地点：" + data.serviceAddress

                        findViewById<TextView>(R.id.mTvComment).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                CommentListActivity.start(this@ProductHelpDetailActivity, data.id)
                            }

                        })

                        val mWebView = findViewById<WebView>(R.id.mWebView)
                        val webSetting = mWebView.settings
                        webSetting.javaScriptEnabled = true
                        webSetting.domStorageEnabled = true

                        // Wide viewport together with overview mode zooms the page out to fit the
                        // view's width.
                        webSetting.useWideViewPort = true
                        webSetting.loadWithOverviewMode = true

                        mWebView.isHorizontalScrollBarEnabled = false
                        mWebView.isVerticalScrollBarEnabled = false

                        // The cache is never used, so each load fetches the page from the network
                        // again.
                        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE


                        // TEXT_AUTOSIZING is only used from KitKat on; older devices fall back to
                        // NORMAL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                        } else {
                            webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                        }

                        webSetting.defaultTextEncodingName = "UTF-8"


                        mWebView.webViewClient = object : WebViewClient() {
                            // Resizes the web view to the rendered content once the page has loaded
                            override fun onPageFinished(view: WebView, url: String) {
                                val layoutParams = mWebView.layoutParams
                                layoutParams.width = CommonUtils.getScreenWidth(this@ProductHelpDetailActivity)
                                // The height is taken from the content height after scaling, so
                                // the view grows to show the whole page; for example, a content
                                // height of 1500 at scale 2.0 gives 3000 px.
                                layoutParams.height = (mWebView.contentHeight * mWebView.scale).toInt()
                                mWebView.layoutParams = layoutParams
                            }

                            // Returning true cancels every navigation the page starts, so tapping
                            // a link inside it opens nothing.
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                return true
                            }
                        }
                        // The page is chosen by appending the product id as the id query
                        // parameter.
                        mWebView.loadUrl("http://api-host.example/api/v1/product/detail?id=" + data.id)


                        findViewById<TextView>(R.id.mTvPurchase).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // When unused orders exist, the purchase only goes ahead after the
                                // dialog button is pressed; otherwise the order screen opens at
                                // once.
                                if (data.orderCount > 0) {
                                    val myDialog = MyDialog(this@ProductHelpDetailActivity, "您还有该产品的未使用订单，\n是否继续购买？!", "购买")
                                    myDialog.setOnBtnClickListener({
                                        // t.data is the same object as data; fastjson turns it
                                        // into one JSON string, which AddOrderActivity receives.
                                        val json = JSON.toJSONString(t.data)
                                        AddOrderActivity.start(this@ProductHelpDetailActivity, json)
                                    })
                                    myDialog.show()
                                } else {
                                    val json = JSON.toJSONString(t.data)
                                    AddOrderActivity.start(this@ProductHelpDetailActivity, json)
                                }
                            }

                        })
                    }

                    // Both a failed list request and a failed detail request end here.
                    override fun onFailure(error: String) {
                        showToast(error)
                    }

                })
    }
}
