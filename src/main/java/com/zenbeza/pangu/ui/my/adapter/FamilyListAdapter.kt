/*
 * Shows one row per Family in a RecyclerView and wires three tap actions on each row. The name
 * text shows the remark, then the name, then a fixed label. Tapping it opens the edit screen with
 * the family id and remark. Tapping the data text opens the data screen for the member's userId.
 * Tapping the service text fetches that member's order processes over Retrofit; the first order in
 * state 2 is serialized to JSON and opened in the order process screen, and if there is no such
 * order a toast is shown.
 */
package com.zenbeza.pangu.ui.my.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.Family
import com.zenbeza.pangu.retrofit.model.OrderProcess
import com.zenbeza.pangu.ui.my.activity.DataActivity
import com.zenbeza.pangu.ui.my.activity.EditFamilyActivity
import com.zenbeza.pangu.ui.order.activity.OrderProcessActivity
import com.zenbeza.pangu.utils.IToast
import kotlinx.android.synthetic.main.item_family.view.*

class FamilyListAdapter(var list: List<Family>, val activity: Activity) : RecyclerView.Adapter<FamilyListAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // list is a var; after assigning a new list the caller has to notify the adapter itself,
        // because nothing here does.
        holder.setData(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun setData(family: Family) {
            // Only null falls through the elvis chain, so an empty remark shows as blank text
            // rather than falling back to the name.
            itemView.mTvName.text = family.remark ?: family.name ?: "未设置"

            itemView.mTvName.setOnClickListener {
                // The remark is passed as is and may be null; the displayed fallback text is not
                // passed.
                EditFamilyActivity.start(activity, family.id, family.remark)
            }
            itemView.mTvData.setOnClickListener {
                DataActivity.start(activity, family.userId)
            }
            itemView.mTvService.setOnClickListener {
                // Each tap sends its own request, with threading applied by
                // Transformer.setThread(); the callbacks use the row's context.
                RetrofitFactory.getInstence().create(OrderService::class.java)
                        .processFamily(family.userId)
                        .compose(Transformer.setThread())
                        .subscribe(object : BaseObserver<List<OrderProcess>>(itemView.context) {
                            override fun onSuccees(t: BaseEntity<List<OrderProcess>>) {
                                // A null payload stops here; an empty list goes on to find(),
                                // which returns null and ends in the same toast.
                                if (t.data == null) {
                                    IToast.show(itemView.context, "暂无服务进度")
                                    return
                                }
                                val list = t.data
                                // Only an order in state 2 has a progress page to show
                                val process = list.find {
                                    // find() returns the first match, so if several orders are in
                                    // state 2, only the earliest in the list is opened.
                                    it.orderState == 2
                                }
                                process?.apply {
                                    // fastjson serializes the whole OrderProcess, and the target
                                    // screen receives it as a string through the named json
                                    // argument.
                                    val string = JSON.toJSONString(this)
                                    OrderProcessActivity.start(itemView.context, json = string)
                                } ?: IToast.show(itemView.context, "暂无服务进度")
                            }

                            // The error text from BaseObserver is shown to the user unchanged.
                            override fun onFailure(error: String) {
                                IToast.show(itemView.context, error)
                            }
                        })
            }
        }
    }
}
