/*
 * Binds News items to item_news rows. The holder rewrites the text, the unread marker and the
 * cover on every bind, so a recycled row keeps no trace of the item it showed before.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.News
import com.zenbeza.pangu.utils.ImageLoaderUtils

/**
 * News rows: cover, title, author, date and reads; unread news carry a dot. Row taps are handled
 * by the list (SwipeMenuRecyclerView's item click).
 */
class NewsAdapter(var list: MutableList<News>) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(list[position])

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News) {
            itemView.findViewById<TextView>(R.id.mTvNewsTitle).text = news.title
            itemView.findViewById<TextView>(R.id.mTvNewsInfo).text =
                "${news.author ?: ""}  ${news.createAt ?: ""}  阅读 ${news.reading}"
            // Only isRead equal to 0 shows the dot; every other value hides it.
            itemView.findViewById<View>(R.id.mViewUnread).visibility = if (news.isRead == 0) View.VISIBLE else View.GONE
            // The cover falls back from coverPicture to icon, then to an empty string, so the
            // loader is never handed null.
            ImageLoaderUtils.loadImageViewHolder(itemView.context, news.coverPicture ?: news.icon ?: "",
                itemView.findViewById<ImageView>(R.id.mIvCover))
        }
    }
}
