/*
 * Shows a membership card built from a Vip object that the caller passes as a JSON string. start
 * stores the string under the "vipJson" extra, and initData reads it back with that same key and
 * parses it with fastjson. The vip type picks the card's two labels and its background, and the
 * card number is shown whatever the type.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Vip
import com.zenbeza.pangu.ui.base.BaseActivity

class BenefitsActivity : BaseActivity() {
    companion object {
        fun start(mContext: Context, vipJson: String) {
            val intent = Intent(mContext, BenefitsActivity::class.java)
            intent.putExtra("vipJson", vipJson)
            mContext.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int = R.layout.activity_benefits

    override fun initData() {
        setTitle("查看权益")
        val vipJson = intent.getStringExtra("vipJson")
        val vip = JSON.parseObject(vipJson, Vip::class.java)
        // A type other than "1" or "2" matches no branch because the when has no else, so the
        // layout's own labels and background stay.
        when(vip.type) {
            "1" -> {
                findViewById<TextView>(R.id.mTvTypeCn).text = "大众卡"
                findViewById<TextView>(R.id.mTvTypeEn).text = "PUBLIC"
                findViewById<ConstraintLayout>(R.id.mLlCard).setBackgroundResource(R.mipmap.img_vip_bg_blue)
            }
            "2" -> {
                findViewById<TextView>(R.id.mTvTypeCn).text = "会员卡"
                findViewById<TextView>(R.id.mTvTypeEn).text = "ENTERPRISE"
                findViewById<ConstraintLayout>(R.id.mLlCard).setBackgroundResource(R.mipmap.img_vip_bg_yellow)
            }
        }
        findViewById<TextView>(R.id.mTvNumber).text = vip.cardNo
    }
}
