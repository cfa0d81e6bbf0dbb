/*
 * Builds a new ListView and a focusable PopupWindow on each show call. There is one text row per
 * coupon after a fixed first row, and the pick is reported to the listener before the popup
 * closes.
 */
package com.zenbeza.pangu.widget.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.zenbeza.pangu.retrofit.model.Coupon

/**
 * Lists the coupons under the anchor, headed by "不使用优惠券"; picking a row reports its coupon, or
 * null for that first row.
 */
class CouponSelectDialog(private val activity: Activity, private val coupons: MutableList<Coupon>) {

    private var onCouponSelected: ((Coupon?) -> Unit)? = null

    fun setOnCouponSelectedListener(listener: (Coupon?) -> Unit) {
        onCouponSelected = listener
    }

    fun show(anchor: View) {
        // amount is divided by 100.0 as a Double, so 1500 shows as "优惠¥15.0". A null name shows as
        // "优惠券".
        val rows = listOf("不使用优惠券") + coupons.map { "${it.name ?: "优惠券"}  优惠¥${it.amount / 100.0}" }
        val listView = ListView(activity)
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, rows)
        val popup = PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        listView.setOnItemClickListener { _, _, position, _ ->
            onCouponSelected?.invoke(if (position == 0) null else coupons[position - 1])
            popup.dismiss()
        }
        popup.showAsDropDown(anchor)
    }
}
