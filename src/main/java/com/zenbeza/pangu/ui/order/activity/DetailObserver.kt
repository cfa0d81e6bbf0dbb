/*
 * Fills the hospital order detail screen from an OrderDetail response. The response fills the
 * cover, name, price, order number and time, then the patient and hospital block when hospital
 * info is present, and finally the colored state label. For an unpaid order it also shows a pay
 * button that calls back into OrderDetailHospitalActivity.payOrder. It finds every view on the
 * passed activity, so it must be subscribed while that activity's layout is set.
 */
package com.zenbeza.pangu.ui.order.activity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.model.OrderDetail
import com.zenbeza.pangu.utils.DateUtils
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import android.view.View

/**
 * The orderId is kept only so the pay button can hand it back to the activity.
 */
class DetailObserver(private val activity: OrderDetailHospitalActivity,private val orderId: Int, context: Context): BaseObserver<OrderDetail>(context) {
    override fun onFailure(msg: String) {
        activity.showToast(msg)
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccees(result: BaseEntity<OrderDetail>) {
        val detail = result.data
        val product = detail.product
        ImageLoaderUtils.loadImageViewHolder(activity, product.cover, activity.findViewById<ImageView>(R.id.mIvCover))
        activity.findViewById<TextView>(R.id.mTvProductName).text = product.name
        // A payMoney of 0 skips the formatted price and leaves the price view's text unchanged.
        if (detail.payMoney != 0){
            val price = "￥${StringUtils.formatPrice(detail.payMoney.toDouble())}"
            val priceSpan = SpannableString(price)
            // Converts 12sp to pixels for the current screen density, so the currency sign scales
            // like other sp text.
            val priceSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, activity.resources.displayMetrics).toInt()
            // Span 0..1 covers only the leading ￥, so a price like "￥12.50" gets a small sign and
            // normal-size digits.
            priceSpan.setSpan(AbsoluteSizeSpan(priceSize),0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            activity.findViewById<TextView>(R.id.mTvProductPrice).text = priceSpan
        }else{
            activity.findViewById<TextView>(R.id.mTvProductPrice).visibility = View.VISIBLE
        }

        activity.findViewById<TextView>(R.id.mTvOrderNo).text = "订单号：${detail.orderNo}"

        activity.findViewById<TextView>(R.id.mTvCreateAt).text = "订单时间：${detail.createAt}"
        val info = detail.orderHospitalInfo
        // With no hospital info, the patient, time, hospital and countdown views keep their layout
        // defaults.
        if (info != null) {
            activity.findViewById<TextView>(R.id.mTvPatient).text = "${activity.getString(R.string.patient)}：${detail.name}"

            // Negative offsets (a past date) show nothing, so the hint row stays in its layout
            // state.
            fun showCountdown(day: Int) {
                if (day >= 0) {
                    val time = SpannableString("距离就诊日还有${day}天，就诊当天请提前30分钟到达!")
                    // The prefix before the number is 7 characters long, so 7..8+digits colors the
                    // day count plus the following 天. For day = 5 that is chars 7..9, "5天".
                    time.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(activity, R.color.tv_orange)), 7, 8 + day.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Counting back from the end, length-7..length-3 skips 到达! and colors 30分钟.
                    time.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(activity, R.color.tv_orange)), time.length - 7, time.length - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    activity.findViewById<TextView>(R.id.mTvDate).text = time
                    activity.findViewById<LinearLayout>(R.id.mLlHint).visibility = View.VISIBLE
                }
            }

            activity.findViewById<TextView>(R.id.mTvRemark).text = detail.remark
            // States 2 and 3 show the confirmed visit time and visit hospital. Every other state
            // shows the requested time and hospital from the booking.
            if (detail.orderState == 2 || detail.orderState == 3) {
                activity.findViewById<TextView>(R.id.mTvTime).text = if (TextUtils.isEmpty(info.visitAt)){
                    "就诊时间："
                } else {
                    "就诊时间：${if (info.visitAt.split(":").size > 2) "${info.visitAt.split(":")[0]}:${info.visitAt.split(":")[1]}" else info.visitAt}"
                }
                activity.findViewById<TextView>(R.id.mTvHospitalName).text = "就诊医院：${info.visitHospitalName}(${info.visitDepName})"

                activity.findViewById<TextView>(R.id.mTvHospitalAddress).text = "医院地址：${info.hospitalAddress}"
            } else {
                // Trims reachAt and keeps the text before the first space, dropping any time part.
                activity.findViewById<TextView>(R.id.mTvTime).text = "期望时间：${info.reachAt.trim().split(" ")[0]}"
                activity.findViewById<TextView>(R.id.mTvHospitalName).text = "就诊医院：${info.hospitalName}(${info.depName})"
                activity.findViewById<TextView>(R.id.mTvHospitalAddress).text = "医院地址：${info.hospitalAddress}"
                // The countdown is computed only for state 1 with a non-empty reachAt, since
                // getDayOffset needs a value to parse.
                if (detail.orderState == 1 && !TextUtils.isEmpty(info.reachAt)) {
                    showCountdown(DateUtils.getDayOffset(info.reachAt))
                }
            }
        }

        // Each branch returns the label text. States 0 and 2 also change the button row as a side
        // effect before returning.
        val stateText = when (detail.orderState) {
            0 -> {
                activity.findViewById<LinearLayout>(R.id.mLlBtn).visibility = View.VISIBLE
                val mTvComment = activity.findViewById<TextView>(R.id.mTvComment)
                mTvComment.visibility = View.VISIBLE
                mTvComment.text = "去支付"
                // Pays with the order's own payType. Type 2 takes the Alipay path in the activity,
                // and any other value takes WeChat.
                mTvComment.setOnClickListener {
                    OrderDetailHospitalActivity.payOrder(activity,orderId,detail.payType)
                }
                "待支付"
            }
            1 -> "预约中"
            2 -> {
                activity.findViewById<LinearLayout>(R.id.mLlBtn).visibility = View.GONE
                "使用中"
            }
            3 -> "已完成"
            4 -> "已删除"
            5 -> "已取消"
            6 -> "待退款"
            7 -> "已退款"
            else -> "未知"
        }
        val text = SpannableString("订单状态：$stateText")
        val colorBlue = ContextCompat.getColor(activity, R.color.tv_blue)
        // The span starts at length minus the state's length, so only the state word is blue and
        // the "订单状态：" prefix keeps its default color.
        text.setSpan(
            ForegroundColorSpan(colorBlue), text.length - stateText.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        activity.findViewById<TextView>(R.id.mTvOrderState).text = text
    }

}
