/*
 * Binds OrderAi orders to item_trusteeship rows: product cover and name, a status label from
 * orderState, order number, visits used against visits bought, and the formatted price. Three
 * action buttons go through the private button helper. It sets each button's visibility and a
 * click that forwards a numeric action code and the row position to the listener stored by
 * setOnItemAction.
 */
package com.zenbeza.pangu.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.entity.OrderAi
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils

/**
 * One trusteeship order per row. The row buttons report (action, position): an unpaid order offers
 * 8 cancel and 5 pay; a paid order with visits left offers 99 book a visit.
 */
class TrusteeshipAdapter(val list: MutableList<OrderAi>) : RecyclerView.Adapter<TrusteeshipAdapter.ViewHolder>() {

    /**
     * The listener is nullable; until setOnItemAction is called, button taps do nothing.
     */
    private var onItemAction: ((action: Int, position: Int) -> Unit)? = null

    fun setOnItemAction(listener: (action: Int, position: Int) -> Unit) {
        onItemAction = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trusteeship, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView
        bean.product?.let {
            ImageLoaderUtils.loadImageViewHolder(itemView.context, it.cover ?: "", itemView.findViewById<ImageView>(R.id.mIvCover))
            itemView.findViewById<TextView>(R.id.mTvName).text = it.name
        }
        // States 0 to 3 and 5 have labels; any other value, such as 4, leaves only the prefix.
        itemView.findViewById<TextView>(R.id.mTvStatus).text = "订单状态：" + when (bean.orderState) {
            0 -> "待支付"
            1 -> "已支付"
            2 -> "使用中"
            3 -> "已完成"
            5 -> "已取消"
            else -> ""
        }
        itemView.findViewById<TextView>(R.id.mTvOrderNo).text = "订单号：${bean.orderNo ?: ""}"
        // For example, useCount 2 and serviceCount 5 show 已预约：2/5.
        itemView.findViewById<TextView>(R.id.mTvCount).text = "已预约：${bean.useCount}/${bean.serviceCount}"
        // payMoney is converted to Double before StringUtils.formatPrice formats it.
        itemView.findViewById<TextView>(R.id.mTvMoney).text = "￥" + StringUtils.formatPrice(bean.payMoney.toDouble())
        val unpaid = bean.orderState == 0
        button(itemView, R.id.mTvCancel, unpaid, 8, position)
        button(itemView, R.id.mTvPay, unpaid, 5, position)
        // Booking shows only when the order is paid (1) and visits remain. It shows with 2 of 5
        // used and hides with 5 of 5. An order in use (2) never shows it.
        button(itemView, R.id.mTvReservation, bean.orderState == 1 && bean.serviceCount > bean.useCount, 99, position)
    }

    /**
     * Visibility and the listener are both reset on every bind, so a recycled row never keeps
     * another order's buttons. The captured position is the index at bind time, and a GONE view
     * receives no taps.
     */
    private fun button(itemView: View, id: Int, shown: Boolean, action: Int, position: Int) {
        val view = itemView.findViewById<TextView>(id)
        view.visibility = if (shown) View.VISIBLE else View.GONE
        view.setOnClickListener { onItemAction?.invoke(action, position) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
