/*
 * Shows a list of Notice items in a RecyclerView. It inflates item_notice for each row and fills
 * the row in onBindViewHolder from the item at that position.
 */
package com.zenbeza.pangu.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Notice

/** One notice per row: title, time and the start of the content; unread ones show a red dot. */
class NoticeAdapter(val list: MutableList<Notice>) : RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notice = list[position]
        // Only isRead 0 shows the dot; any other value hides it. INVISIBLE rather than GONE keeps
        // the dot's space, so rows line up whether or not it shows.
        holder.itemView.findViewById<View>(R.id.mViewUnread).visibility = if (notice.isRead == 0) View.VISIBLE else View.INVISIBLE
        holder.itemView.findViewById<TextView>(R.id.mTvName).text = notice.title
        holder.itemView.findViewById<TextView>(R.id.mTvTime).text = notice.createAt
        // The whole content text is set here; nothing in this code shortens it.
        holder.itemView.findViewById<TextView>(R.id.mTvContent).text = notice.content
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
