/*
 * Shows the service progress of one order: a cover image, a coloured status line, the name, price
 * and count, and a list of progress items. The OrderProcess shown comes from one of three sources,
 * chosen in initData: a single-order request, a family request, or JSON passed in the launching
 * Intent. Whichever source is used, it ends in setData, which fills every view. Callers should
 * launch the page through start(), which always writes all three extras, so -1 in an id extra
 * means "not given".
 */
package com.zenbeza.pangu.ui.order.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.model.OrderProcess
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.order.adapter.OrderProcessAdapter
import com.zenbeza.pangu.utils.ImageLoaderUtils
import com.zenbeza.pangu.utils.StringUtils
import com.zenbeza.pangu.widget.TextViewNoPad
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class OrderProcessActivity : BaseActivity() {

    override fun getContentLayout(): Int {
        return R.layout.activity_order_process
    }

    override fun initData() {
        setTitle("服务进度")
        findViewById<RecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(this)
        // Both ids use -1 as the "absent" marker, matching the defaults in start() and in
        // process().
        val orderId = this.intent.getIntExtra("orderId", -1)
        val familyId = this.intent.getIntExtra("familyId", -1)
        val json = this.intent.getStringExtra("json")
        val process = JSON.parseObject(json, OrderProcess::class.java)
        // The order of checks sets the priority: orderId wins over familyId, and both win over the
        // JSON. The JSON is parsed up front but only used when neither id is present. If it also
        // yields null, the page cannot show anything, so it shows a toast and closes.
        if (orderId != -1) {
            process(orderId = orderId)
        } else if (familyId != -1) {
            process(familyId = familyId)
        } else if (process == null) {
            showToast("错误")
            finish()
            return
        } else {
            setData(process)
        }

    }

    /**
     * Exactly one argument is expected to be set. Any orderId other than -1 takes the single-order
     * request; otherwise familyId is sent as given.
     */
    private fun process(orderId: Int = -1, familyId: Int = -1) {
        if (orderId != -1) {
            RetrofitFactory.getInstence().create(OrderService::class.java)
                .process(orderId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<OrderProcess>(this) {
                    override fun onSuccees(t: BaseEntity<OrderProcess>) {
                        // A success with no data leaves the page empty rather than closing it. A
                        // failure only shows the error, and the page stays open.
                        if (t.data != null) {
                            setData(t.data)
                        }
                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
        } else {
            RetrofitFactory.getInstence().create(OrderService::class.java)
                .processFamily(familyId)
                .compose(Transformer.setThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : BaseObserver<List<OrderProcess>>() {
                    override fun onSuccees(t: BaseEntity<List<OrderProcess>>) {
                        if (t.data == null) {
                            showToast("暂无服务进度")
                            finish()
                            return
                        }
                        // A family can have several orders; only the first whose orderState is 2
                        // ("in use" in setData's mapping) is shown. If none matches, the page
                        // closes the same way as for null data.
                        val process = t.data!!.firstOrNull { it.orderState == 2 }
                        if (process != null) {
                            setData(process)
                        } else {
                            showToast("暂无服务进度")
                            finish()
                        }

                    }

                    override fun onFailure(error: String) {
                        showToast(error)
                    }
                })
        }
    }

    private fun setData(orderProcess: OrderProcess) {
        ImageLoaderUtils.loadImageViewHolder(this, orderProcess.cover, findViewById<ImageView>(R.id.mIv))
        // States 1, 2 and 3 map to unused, in use and finished; any other value shows "unknown"
        // instead of failing.
        val status = when (orderProcess.orderState) {
            1 -> SpannableString("订单状态：未使用")
            2 -> SpannableString("订单状态：使用中")
            3 -> SpannableString("订单状态：已完成")
            else -> {
                SpannableString("订单状态：未知")
            }
        }
        // Offset 5 is the length of the shared prefix "订单状态：", so only the state word after it is
        // coloured.
        status.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.tv_blue)), 5, status.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.mTvStatus).text = status
        findViewById<TextViewNoPad>(R.id.mTvName).text = orderProcess.productName
        val money = "￥" + StringUtils.formatPrice(orderProcess.totalMoney.toDouble())
        val span = SpannableString(money)
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12F, resources.displayMetrics).toInt()
        // Only the first character, the "￥" sign, is drawn at 12sp, so the sign appears smaller
        // than the number after it.
        span.setSpan(AbsoluteSizeSpan(size), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.mTvMoney).text = span
        findViewById<TextView>(R.id.mTvNum).text = "x" + orderProcess.count
        // The list is only replaced when there are items, so an empty list leaves the RecyclerView
        // without an adapter. The first filter drops items where both remark and title are empty.
        // The second filter then drops any item whose remark is null. For example, {remark "",
        // title "A"} is kept, but {remark null, title "B"} is dropped.
        if (orderProcess.items != null && !orderProcess.items.isEmpty()) {
            val list = orderProcess.items
                    .filterNot { TextUtils.isEmpty(it.remark) && TextUtils.isEmpty(it.title) }
                    .filter { it.remark != null }
            findViewById<RecyclerView>(R.id.mRvList).adapter = OrderProcessAdapter(list)
        }
    }

    companion object {
        /**
         * Every extra is always put, including the -1 and empty defaults, which initData reads as
         * "not given".
         */
        fun start(context: Context, orderId: Int = -1, familyId: Int = -1, json: String = "") {
            val intent = Intent(context, OrderProcessActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("familyId", familyId)
            intent.putExtra("json", json)
            context.startActivity(intent)
        }
    }
}
