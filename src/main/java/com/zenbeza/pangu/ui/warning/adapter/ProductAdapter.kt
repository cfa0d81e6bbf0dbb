/*
 * Binds each Product in the list to an inflated item_product row showing its cover image, name and
 * price. The adapter reads the list it was given directly.
 */
package com.zenbeza.pangu.ui.warning.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils

/** One service package per row: cover, name and price. */
class ProductAdapter(val list: MutableList<Product>) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // A null cover is replaced before loading, so the loader always gets a non-null String.
        ImageLoaderUtils.loadImageViewHolder(holder.itemView.context, bean.cover ?: "", holder.itemView.findViewById<ImageView>(R.id.mIvCover))
        holder.itemView.findViewById<TextView>(R.id.mTvName).text = bean.name
        // price is treated as cents. 9900 becomes "￥99.00" through formatPrice, which divides by
        // 100 with half-up rounding to two decimals.
        holder.itemView.findViewById<TextView>(R.id.mTvPrice).text = "￥" + StringUtils.formatPrice(bean.price.toDouble())
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
