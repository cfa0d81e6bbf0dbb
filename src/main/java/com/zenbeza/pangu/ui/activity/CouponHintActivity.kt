/*
 * Shows a coupon notice whose wording depends on the type extra that start puts into the intent,
 * colours the coupon-page phrase, opens the coupon list on tap and closes itself after a delay.
 */
package com.zenbeza.pangu.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.activity.CouponActivity
import kotlinx.android.synthetic.main.dialog_coupon.*

class CouponHintActivity : BaseActivity() {
    companion object {
        fun start(context: Context,type: Int) {
            val intent = Intent(context, CouponHintActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int = R.layout.dialog_coupon

    override fun initData() {
        // Only type 1 selects the first message; any other value, including the -1 returned when
        // the extra is absent, shows the second.
        val spanStr =  if (intent.getIntExtra("type", -1) == 1) {
            val spanStr = SpannableString("优惠券已到账，快去我的-优惠券查看一下吧")
            // Indices 9 to 15, end exclusive, colour the phrase 我的-优惠券; the second message uses 13
            // to 19 for the same phrase.
            spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_blue)), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanStr
        }else {
            val spanStr = SpannableString("您已经领取过优惠券啦，快去我的-优惠券查看一下吧")
            spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_blue)), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanStr
        }
        mTvContent.text = spanStr
        mTvContent.setOnClickListener { CouponActivity.start(this) }
        // Close the hint automatically after three seconds
        mTvContent.postDelayed({ finish() }, 3000)
    }

}
