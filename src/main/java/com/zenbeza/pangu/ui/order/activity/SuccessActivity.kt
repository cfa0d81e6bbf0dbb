/*
 * Shows the outcome of a payment and asks ActivityPageManager to finish the order and product
 * screens behind it. A "type" extra of 1 selects the success icon and texts, and any other value
 * shows failure. A productType of 5 swaps in different hint lines and sends the order button to
 * TrusteeshipActivity instead of MainActivity. Both buttons open the next screen and then finish
 * this one.
 */
package com.zenbeza.pangu.ui.order.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.warning.activity.CategoryActivity
import com.zenbeza.pangu.ui.warning.activity.ProductDetailActivity
import com.zenbeza.pangu.ui.warning.activity.ProductListActivity
import com.zenbeza.pangu.utils.ActivityPageManager
import com.zenbeza.pangu.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_success.*

class SuccessActivity : BaseActivity() {
    // Stays -1 when the extra is missing, the same default that start passes.
    var productType = -1

    override fun getContentLayout(): Int {
        return R.layout.activity_success
    }

    override fun initData() {
        setTitle("支付结果", false)
        productType = intent.getIntExtra("productType", -1)
        if (productType == 5) {
            mTvHintOne.text = "1.内含三次就医托管事物，可在任何时候、示例健康任何服务地区使用。"
            mTvHintTwo.text = "2.赠送智能手表一块，按就诊人的联系地址快递配送。"
        }
        if (intent.getIntExtra("type", -1) == 1) {
            mIvStatus.setImageResource(R.mipmap.success)
            mTvStatus.text = "支付成功"
            mTvPrice.text = "您已支付成功，示例健康已开始为您服务"
        } else {
            mIvStatus.setImageResource(R.mipmap.img_fail)
            mTvStatus.text = "支付失败"
            mTvPrice.text = "请到订单详情页重新支付"
        }
        // These calls run on every entry, for success and failure alike.
        ActivityPageManager.get().finishActivity(AddOrderActivity::class.java)
        ActivityPageManager.get().finishActivity(CategoryActivity::class.java)
        ActivityPageManager.get().finishActivity(AddTrusteeshipOrderActivity::class.java)
        ActivityPageManager.get().finishActivity(ProductListActivity::class.java)
        ActivityPageManager.get().finishActivity(ProductDetailActivity::class.java)
        mTvOrder.setOnClickListener {
            if (productType == 5) {
                TrusteeshipActivity.start(this)
            } else {
                // The second argument is 1 here and 0 for the back button, so each button opens
                // MainActivity differently.
                MainActivity.start(this, 1)
            }
            finish()
        }
        mTvBack.setOnClickListener {
            MainActivity.start(this, 0)
            finish()
        }
        val spannableStringBuilder = SpannableStringBuilder("3.如有其他疑问，请致电客服电话：400-000-0000")
        // The span covers the last 12 characters, which is exactly the length of the phone number
        // "400-000-0000", so only the number is clickable. Changing the text means changing this
        // offset too.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                CommonUtils.dial(this@SuccessActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Not calling super keeps ClickableSpan's default underline off and shows the
                // number in this color alone.
                ds.color = ContextCompat.getColor(this@SuccessActivity, R.color.tv_blue)
            }

        }, spannableStringBuilder.length - 12, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        mTvPhone.movementMethod = LinkMovementMethod.getInstance()
        // This hides the background highlight a link would otherwise get when it is pressed.
        mTvPhone.highlightColor = Color.TRANSPARENT
        mTvPhone.text = spannableStringBuilder
    }

    companion object {
        /**
         * A type of 1 means success and any other value means failure. productType only matters
         * when it is 5.
         */
        fun start(context: Context, type: Int, productType: Int = -1) {
            val intent = Intent(context, SuccessActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("productType", productType)
            context.startActivity(intent)
        }
    }
}
