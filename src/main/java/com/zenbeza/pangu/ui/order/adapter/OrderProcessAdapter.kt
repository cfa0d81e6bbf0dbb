/*
 * Draws a vertical timeline of OrderProcess.ItemsBean entries, one item_order_process row per
 * entry. The first row is black with a blue dot and has no top connector. Later rows are gray with
 * a gray dot, and the last row drops its bottom connector. onBindViewHolder marks every holder as
 * not recyclable, because setData hides connectors but never makes mLineBottom visible again.
 */
package com.zenbeza.pangu.ui.order.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.OrderProcess

class OrderProcessAdapter(var listDate: List<OrderProcess.ItemsBean>) : RecyclerView.Adapter<OrderProcessAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return listDate.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderProcessAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_process, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderProcessAdapter.ViewHolder, position: Int) {
        // Without this, a holder whose bottom line was hidden as the last row could be reused
        // mid-list and keep the gap.
        holder.setIsRecyclable(false)
        holder.setData(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun setData(position: Int) {
            val bean = listDate[position]
            // Only a value with exactly one space is split over two lines, date part above time
            // part. Any other form leaves mTvTime with whatever text the layout gives it.
            val date = bean.createAt.split(" ")
            if (date.size == 2) {
                itemView.findViewById<TextView>(R.id.mTvTime).text = date[0] + "\n" + date[1]
            }

            // A non-null remark wins, even an empty one; title is used only when remark is null.
            itemView.findViewById<TextView>(R.id.mTvHint).text = bean.remark?:bean.title

            if (position == 0) {
                itemView.findViewById<TextView>(R.id.mTvTime).setTextColor(ContextCompat.getColor(itemView.context, R.color.tv_black))
                itemView.findViewById<TextView>(R.id.mTvHint).setTextColor(ContextCompat.getColor(itemView.context, R.color.tv_black))
                itemView.findViewById<View>(R.id.mLineTop).visibility = View.GONE
                // A single entry is both first and last, so both connectors are hidden.
                if (listDate.size == 1) {
                    itemView.findViewById<View>(R.id.mLineBottom).visibility = View.GONE
                }
                itemView.findViewById<View>(R.id.mView).setBackgroundResource(R.drawable.dot_blue)
            } else {
                itemView.findViewById<TextView>(R.id.mTvTime).setTextColor(ContextCompat.getColor(itemView.context, R.color.tv_9))
                itemView.findViewById<TextView>(R.id.mTvHint).setTextColor(ContextCompat.getColor(itemView.context, R.color.tv_9))
                itemView.findViewById<View>(R.id.mView).setBackgroundResource(R.drawable.dot_gray)
                itemView.findViewById<View>(R.id.mLineTop).visibility = View.VISIBLE
                if (position == listDate.size - 1) {
                    itemView.findViewById<View>(R.id.mLineBottom).visibility = View.GONE
                }
            }
        }
    }
}
