/*
 * Binds a mutable list of Order records into RecyclerView rows inflated from item_order. Each row
 * shows the product image, the name, the unit price, a status line and a total line. Each bind
 * first hides the three action views. It then shows the ones that match orderState and wires their
 * clicks to OnBtnClickListener with a button type code and the row position. OnBtnClickListener is
 * lateinit, so it must be assigned before any visible button is tapped, or the click throws
 * UninitializedPropertyAccessException. listDate is read again on every bind, so edits to it reach
 * the screen only through the adapter's notify calls.
 */
package com.zenbeza.pangu.ui.order.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Order
import com.zenbeza.pangu.utils.AmountUtil
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils

/**
 * The constructor keeps the caller's list reference, so changes the caller makes to that list are
 * what getItemCount and setData read.
 */
class OrderListAdapter(var listDate: MutableList<Order>) : RecyclerView.Adapter<OrderListAdapter.ViewHolder>() {
    // btnType: 1 use, 2 process, 3 delete, 4 comment
    lateinit var OnBtnClickListener: (btnType: Int, position: Int) -> Unit

    override fun getItemCount(): Int {
        return listDate.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderListAdapter.ViewHolder, position: Int) {
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun setData(position: Int) {
            // The click lambdas below capture this position, so a tap reports the index from this
            // row's last bind.
            val bean = listDate[position]
            ImageLoaderUtils.loadImageViewHolder(itemView.context, bean.product.cover, itemView.findViewById<ImageView>(R.id.mIv))
            val status: SpannableString
            // A reused row first hides the buttons of the order it showed before.
            itemView.findViewById<TextView>(R.id.mTvProcess).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mTvDelete).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mTvComment).visibility = View.GONE
            // orderState 1 means unused, 2 in use and 3 completed. Any other value shows the
            // unknown status with no buttons.
            when (bean.orderState) {
                1 -> {
                    // mTvComment serves two actions. Here it reports type 1, and for completed
                    // orders it reports type 4, so its text is set every time it is made visible.
                    itemView.findViewById<TextView>(R.id.mTvComment).text = "去使用"
                    itemView.findViewById<TextView>(R.id.mTvComment).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvComment).setOnClickListener {
                        OnBtnClickListener.invoke(1, position)
                    }
                    status = SpannableString("订单状态：未使用")
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.mTvProcess).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvProcess).setOnClickListener {
                        OnBtnClickListener.invoke(2, position)
                    }
                    status = SpannableString("订单状态：使用中")
                }

                3 -> {
                    itemView.findViewById<TextView>(R.id.mTvDelete).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvDelete).setOnClickListener {
                        OnBtnClickListener.invoke(3, position)
                    }
                    // A completed order shows both delete (type 3) and process (type 2), and
                    // mTvComment only when isComment is 0.
                    itemView.findViewById<TextView>(R.id.mTvProcess).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvProcess).setOnClickListener {
                        OnBtnClickListener.invoke(2, position)
                    }
                    // Only isComment 0 shows the comment button; any other value leaves it hidden.
                    if (bean.isComment == 0) {
                        itemView.findViewById<TextView>(R.id.mTvComment).text = "评价"
                        itemView.findViewById<TextView>(R.id.mTvComment).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvComment).setOnClickListener {
                            OnBtnClickListener.invoke(4, position)
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.mTvComment).visibility = View.GONE
                    }

                    status = SpannableString("订单状态：已完成")
                }
                else -> {
                    status = SpannableString("订单状态：未知")
                }
            }

            val color = ContextCompat.getColor(itemView.context, R.color.tv_blue)
            // Each of the four status strings starts with the same prefix, so the span starts
            // right after it and only the status word turns blue.
            status.setSpan(ForegroundColorSpan(color), "订单状态：".length, status.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.mTvStatus).text = status
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.product.name
            // The unit price goes through StringUtils.formatPrice, and index 0 of the result is
            // always the currency sign.
            val money = SpannableString("￥" + StringUtils.formatPrice(bean.price.toDouble()))
            // Only index 0, the currency sign, is shrunk. The size is 12sp turned into pixels with
            // the display metrics, so it scales with the user's font setting.
            money.setSpan(AbsoluteSizeSpan(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, itemView.context.resources.displayMetrics).toInt()), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.mTvMoney).text = money
            // The quantity is fixed at 1, which matches the single item named in the total line.
            itemView.findViewById<TextView>(R.id.mTvNum).text = "x1"

            // price is divided by 100 to two decimals, so 1250 gives 12.50.
            val total = AmountUtil.divide(bean.price.toDouble(), 100.0, 2).toPlainString()
            val tvTotal = SpannableString("共计1件商品 合计：￥$total")
            val color2 = ContextCompat.getColor(itemView.context, R.color.tv_orange)
            // Colors the amount plus the one character before it, the "￥". With total "12.50"
            // (length 5), the last 6 characters "￥12.50" are orange.
            tvTotal.setSpan(ForegroundColorSpan(color2), tvTotal.length - 1 - total.length, tvTotal.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.mTvTotal).text = tvTotal
        }

    }
}
