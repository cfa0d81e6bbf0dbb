/*
 * Alert detail screen built from a Config passed as a JSON string in the "configJson" extra, which
 * start puts on the intent. The alert level picks the background and status bar color. It also
 * decides how thresholds read: level 4 shows one-sided limits, and other levels show low-high
 * ranges for heart rate and for systolic and diastolic pressure. The button opens the product
 * detail for config.productId.
 */
package com.zenbeza.pangu.ui.warning.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.alibaba.fastjson.JSON
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Config
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_warning_detail.*

/**
 * 告警详情
 */
class WarningDetailActivity : BaseActivity() {
    override fun getContentLayout() = R.layout.activity_warning_detail

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // If parsing yields null the screen closes at once, before any view is filled or listener
        // set.
        val config = JSON.parseObject(intent.getStringExtra("configJson"), Config::class.java)
        if (config == null) {
            finish()
            return
        }
        mIvReturn.setOnClickListener { finish() }
        // Levels 1 to 4 map to blue, yellow, orange and red color resources; any other level gives
        // 0.
        val bg = when (config.level) {
            1 -> R.color.warning_blue
            2 -> R.color.warning_yellow
            3 -> R.color.warning_orange
            4 -> R.color.warning_red
            else -> 0
        }

        // Level 4 shows single bounds: the top heart line uses heartMaxLow as a minimum and the
        // bottom line uses heartMinHigh as a maximum, e.g. heartMaxLow 120 gives "高：≥120次/分".
        if (config.level == 4) {
            mTvHeartTop.text = "高：≥${config.heartMaxLow}次/分"
            mTvHeartBottom.text = "低：≤${config.heartMinHigh}次/分"

            mTvSystolicHigh.text = "高：收缩压≥${config.bloodShrinkMax}"
            val spanDiastolicHigh=SpannableStringBuilder("高：舒张压≥${config.bloodRelaxtionMax}")
            // Paints the 高： label transparent so it keeps its width but is hidden, leaving the
            // diastolic value aligned under the systolic line above; the same is done for 低：
            // below.
            spanDiastolicHigh.setSpan(ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            mTvDiastolicHigh.text =spanDiastolicHigh
            mTvSystolic.text = "低：收缩压≤${config.bloodShrinkMinHigh}"
            val spanDiastolicLow=SpannableStringBuilder("低：舒张压≤${config.bloodRelaxtionMinHigh}")
            spanDiastolicLow.setSpan(ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            mTvDiastolic.text =spanDiastolicLow
            mTvProductName.text = "强烈建议身体检查，推荐您购买${config.productName}"
        } else {
            // Other levels show each bound as a range, e.g. heartMaxLow 100 and heartMaxHigh 120
            // give "高：100-120次/分".
            mTvHeartTop.text = "高：${config.heartMaxLow}-${config.heartMaxHigh}次/分"
            mTvHeartBottom.text = "低：${config.heartMinLow}-${config.heartMinHigh}次/分"

            mTvSystolicHigh.text = "高：收缩压：${config.bloodShrinkMax}-${config.bloodShrinkMaxHigh}"
            val spanDiastolicHigh=SpannableStringBuilder("高：舒张压：${config.bloodRelaxtionMax}-${config.bloodRelaxtionMaxHigh}")
            spanDiastolicHigh.setSpan(ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            mTvDiastolicHigh.text =spanDiastolicHigh
            mTvSystolic.text = "低：收缩压：${config.bloodShrinkMin}-${config.bloodShrinkMinHigh}"
            val spanDiastolicLow=SpannableStringBuilder("低：舒张压：${config.bloodRelaxtionMin}-${config.bloodRelaxtionMinHigh}")
            spanDiastolicLow.setSpan(ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            mTvDiastolic.text =spanDiastolicLow
            mTvProductName.text = "推荐您体验盘古云医${config.productName}"
        }

        // bg is a color resource id: getColor resolves it for the background, and the same id is
        // handed to ImmersionBar's statusBarColor.
        mClView.setBackgroundColor(ContextCompat.getColor(this, bg))
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true)
            .statusBarColor(bg).statusBarDarkFont(false).init()
        mTvTitle.text = config.name
        mTvContent.text = config.remark
        mTvBtn.setOnClickListener { ProductDetailActivity.start(this, config.productId) }
    }

    companion object {
        fun start(context: Context, configJson: String) {
            val intent = Intent(context, WarningDetailActivity::class.java)
            intent.putExtra("configJson", configJson)
            context.startActivity(intent)
        }
    }
}
