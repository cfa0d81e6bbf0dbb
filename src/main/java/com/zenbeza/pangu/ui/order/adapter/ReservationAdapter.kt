/*
 * Binds a trusteeship order's reservation beans to item_reservation rows, with labelled hospital,
 * time and note lines. Each row also has a cancel button whose visibility follows processState and
 * whose tap reports the reservation id.
 */
package com.zenbeza.pangu.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.OrderAiDetail

/**
 * The hospital visits booked on a trusteeship order. A visit not yet processed offers a cancel
 * button, which hands its id to onItemClickListener.
 */
class ReservationAdapter(val list: MutableList<OrderAiDetail.ReservationListBean>) :
        RecyclerView.Adapter<ReservationAdapter.ViewHolder>() {

    /**
     * The listener is nullable; until the owner sets it, cancel taps are ignored.
     */
    var onItemClickListener: ((id: Int) -> Unit)? = null

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_reservation, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.mTvHospital).text = "就诊医院：${bean.hospitalName}(${bean.depName})"
        // A null time or note shows only its label, with an empty value.
        itemView.findViewById<TextView>(R.id.mTvTime).text = "期望时间：${bean.reservationAt ?: ""}"
        itemView.findViewById<TextView>(R.id.mTvDescription).text = "备注：${bean.description ?: ""}"
        val mTvCancel = itemView.findViewById<TextView>(R.id.mTvCancel)
        // Any non-null processState hides the cancel button, whatever its value.
        mTvCancel.visibility = if (bean.processState == null) View.VISIBLE else View.GONE
        // The listener gets the reservation's id, not the row position, so the owner can act
        // without indexing into list.
        mTvCancel.setOnClickListener { onItemClickListener?.invoke(bean.id) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
