/*
 * Binds reports to item_report rows, each with a GridView of picture URLs split from annex. Delete
 * taps go upward through onBtnClickListener. Rows are inflated from the given activity rather than
 * from the parent's context.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.Report

/**
 * Reports: the upload date, the report's pictures (annex, comma-separated URLs) and a delete
 * button that hands the row's position to onBtnClickListener.
 */
class ReportListAdapter(var list: MutableList<Report>, val activity: Activity) :
    RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {

    /**
     * It defaults to a no-op, so a delete tap made before the owner assigns a handler does
     * nothing.
     */
    var onBtnClickListener: (Int) -> Unit = {}

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_report, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(list[position])

    /**
     * It is an inner class because the click reads the outer adapter's onBtnClickListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(report: Report) {
            itemView.findViewById<TextView>(R.id.mTvTime).text = report.createAt
            itemView.findViewById<GridView>(R.id.mGv).adapter =
                GvAdapter(if (TextUtils.isEmpty(report.annex)) listOf() else report.annex.split(","))
            itemView.findViewById<TextView>(R.id.mTvDelete).setOnClickListener {
                // adapterPosition is read at click time, so it stays correct after rows above this
                // one are removed. During a layout change it can be NO_POSITION (-1).
                onBtnClickListener(adapterPosition)
            }
        }
    }
}
