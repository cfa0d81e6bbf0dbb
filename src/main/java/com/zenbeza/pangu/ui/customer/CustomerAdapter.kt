package com.zenbeza.pangu.ui.customer

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Msg

/**
 * The chat rows: a Msg of type 1 (the service's answer) on the left, of type 2 (the user's
 * message) on the right. Callers add to listDate and then notify.
 */
class CustomerAdapter(val listDate: MutableList<Msg>) :
    RecyclerView.Adapter<CustomerAdapter.ViewHolder>() {

    override fun getItemViewType(position: Int): Int = listDate[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == 2) R.layout.item_customer_right else R.layout.item_customer_left
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.mTvContent).text = listDate[position].content
    }

    override fun getItemCount(): Int = listDate.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
