/*
 * Confirmation screen after a payment: it closes the ordering screens left on the back stack,
 * shows the paid amount highlighted, and links back to MainActivity at index 1 through a tappable
 * phrase and a back button.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.activity.AddOrderActivity
import com.zenbeza.pangu.utils.ActivityPageManager
import kotlinx.android.synthetic.main.activity_success.*

/**
 * 付款成功页面
 */
class SuccessActivity : BaseActivity() {

    override fun getContentLayout() = R.layout.activity_success

    override fun initData() {
        // Closes the order and product screens through the shared page manager so Back cannot
        // return into the purchase flow.
        ActivityPageManager.get().finishActivity(AddOrderActivity::class.java)
        ActivityPageManager.get().finishActivity(CategoryActivity::class.java)
        ActivityPageManager.get().finishActivity(ProductListActivity::class.java)
        ActivityPageManager.get().finishActivity(ProductDetailActivity::class.java)
        // start puts "price" on the intent; if it is absent the non-null assertion throws.
        val price = intent.getStringExtra("price")!!
        val span = SpannableString("成功购买该套餐，实付￥$price")
        // Colors the currency sign plus the amount: for price "99.00" the span starts at length
        // minus 6 and runs to the end.
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_orange)),
            span.length - price.length - 1,
            span.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mTvPrice.text = span
        val span1 = SpannableStringBuilder("可到“我的订单”查看详情")
        // Indices 2 to 8 cover “我的订单” together with both quote marks.
        span1.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                MainActivity.start(this@SuccessActivity, 1)
            }

            // Sets only the blue color and does not call the superclass, so the default link
            // styling is not applied.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@SuccessActivity, R.color.tv_blue)
            }

        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Needed for taps to reach the ClickableSpan; the transparent highlight below hides the
        // pressed-state color.
        mTvOrder.movementMethod = LinkMovementMethod.getInstance()
        mTvOrder.highlightColor = Color.TRANSPARENT
        mTvOrder.text = span1
        mTvBack.setOnClickListener {
            MainActivity.start(this, 1)
        }

    }

    companion object {
        fun start(context: Context, price: String) {
            val intent = Intent(context, SuccessActivity::class.java)
            intent.putExtra("price", price)
            context.startActivity(intent)
        }
    }
}
