/*
 * Binds Vip cards to item_vip rows with a type label and the card number. A tap serialises the
 * whole card to JSON with fastjson and passes that string to BenefitsActivity.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Vip
import com.zenbeza.pangu.ui.my.activity.BenefitsActivity

/**
 * Member cards: type ("1" 大众卡, "2" 会员卡), and number; a tap opens the card's benefits.
 */
class VipAdapter(private val items: ArrayList<Vip>) : RecyclerView.Adapter<VipAdapter.ViewHolder>() {
    /**
     * Exposes the backing list so the owner can refill it; any change must be followed by a notify
     * call.
     */
    fun getItems(): MutableList<Vip> = items

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(items[position])

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(vip: Vip) {
            // Any type other than "1" or "2", including null, shows an empty label.
            itemView.findViewById<TextView>(R.id.mTvVipType).text = when (vip.type) {
                "1" -> "大众卡"
                "2" -> "会员卡"
                else -> ""
            }
            itemView.findViewById<TextView>(R.id.mTvVipNo).text = vip.cardNo
            itemView.setOnClickListener {
                // The click is reattached on every bind, so a recycled row opens the card it now
                // shows.
                BenefitsActivity.start(itemView.context, JSON.toJSONString(vip))
            }
        }
    }
}
