/*
 * Robolectric tests of the plan order screens against the backend. PlanTest makes data through the
 * app's own Retrofit services: patient() adds an address, planOrder() places an Alipay plan order
 * for it and can mark it paid through dev, reserve() books a visit and state() reads the order
 * state back. The tests open the list, detail, new-order and result screens, act on their views,
 * dialogs and popups, and compare what they show with the states the backend records.
 */
package com.zenbeza.pangu

import android.app.Application
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.retrofit.JSON.JSONAddress
import com.zenbeza.pangu.retrofit.JSON.JSONAiReservation
import com.zenbeza.pangu.retrofit.JSON.JSONOrder
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.retrofit.model.entity.OrderAi
import com.zenbeza.pangu.ui.my.activity.DeviceListActivity
import com.zenbeza.pangu.ui.order.activity.AddTrusteeshipOrderActivity
import com.zenbeza.pangu.ui.order.activity.ReservationActivity
import com.zenbeza.pangu.ui.order.activity.SelectAddressActivity
import com.zenbeza.pangu.ui.order.activity.SuccessActivity
import com.zenbeza.pangu.ui.order.activity.TrusteeshipActivity
import com.zenbeza.pangu.ui.order.activity.TrusteeshipDetailActivity
import com.zenbeza.pangu.ui.warning.activity.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.Calendar

/** Plan orders made through the app's services, and what the screens of these jobs are read with. */
abstract class PlanTest : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * These getters create a new service from RetrofitFactory on every access.
     */
    val orders: OrderService get() = RetrofitFactory.getInstence().create(OrderService::class.java)
    val addresses: AddressService get() = RetrofitFactory.getInstence().create(AddressService::class.java)

    /** A patient (address) of the logged-in user, added as the address screen adds it. */
    fun patient(): Int {
        // The patient's name 张三 is later expected on the new-order screen.
        addresses.add(JSONAddress().apply { name = "张三"; phone = "13800000000"; province = "110000"; city = "110100"
            area = "110101"; address = "帅府园2号"; isDefault = 1 }).blockingFirst()
        // The newest address is taken as the last of the list.
        return addresses.list().blockingFirst().data.last().id
    }

    /** Orders the plan with Alipay (stays unpaid); paid: the provider's notice came. */
    fun planOrder(paid: Boolean = false): OrderAi {
        // Each call adds a new patient and orders one unit of product PLAN with type 2.
        orders.alipaAi(JSONOrder().apply { productId = PLAN; addressId = patient(); count = 1; type = 2 }).blockingFirst()
        // The first entry of page 1 is taken as the order just made.
        val o = orders.aiList(null, 1).blockingFirst().data[0]
        // dev marks the order paid at the backend, standing for the provider's notice.
        if (paid) dev("/dev/order/ai/paid", "id" to o.id)
        return o
    }

    fun reserve(orderId: Int, date: String = tomorrow()) = orders.aiReservation(JSONAiReservation().apply {
        // The date goes out as that day at midnight, with hospital and department 1.
        this.orderId = orderId; hospitalId = 1; depId = 1; this.date = "$date 00:00:00" }).blockingFirst()

    /**
     * %tF formats the calendar as year-month-day, one day after now.
     */
    fun tomorrow(): String = Calendar.getInstance().run { add(Calendar.DAY_OF_MONTH, 1); String.format("%tF", this) }

    fun state(id: Int) = orders.aiDetail(id).blockingFirst().data.orderState

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Alipay answered failure: the payment result screen of a plan tells so. */
    fun toldUnpaid() = waitUntil { shadowOf(app).nextStartedActivity?.let { it.component!!.className == SuccessActivity::class.java.name
        && it.getIntExtra("type", 0) == -1 && it.getIntExtra("productType", 0) == PLAN } == true }

    /**
     * The latest dialog must be an AlertDialog; its positive button is pressed.
     */
    fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * Depth-first in pre-order: the view itself first, then each child's subtree in order; null
     * when nothing matches.
     */
    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    companion object {
        /**
         * Product id of the plan, also expected as the productId and productType extras.
         */
        const val PLAN = 5
    }
}

class TrusteeshipJobsTest : PlanTest() {

    @Test
    fun listCancelsPaysAndReserves() {
        loginNewUser()
        val unpaid = planOrder()
        val paid = planOrder(paid = true)
        val list = Robolectric.buildActivity(TrusteeshipActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRvList)
        // Two orders were made, so the list must reach two items before rows are read.
        waitUntil { list.adapter.itemCount == 2 }
        // The paid order comes first, the unpaid one second.
        val (paidRow, unpaidRow) = rows(rv)
        assertEquals("订单状态：已支付", paidRow.text(R.id.mTvStatus))
        assertEquals("￥399.00", unpaidRow.text(R.id.mTvMoney))
        unpaidRow.findViewById<View>(R.id.mTvPay).performClick()
        // Alipay ends on the unpaid result and the order state stays 0.
        toldUnpaid()
        assertEquals(0, state(unpaid.id))
        unpaidRow.findViewById<View>(R.id.mTvCancel).performClick()
        confirm()
        // After the confirmed cancel the row reads cancelled, the backend state is 5 and the pay
        // button is gone.
        waitUntil { rows(rv)[1].text(R.id.mTvStatus) == "订单状态：已取消" }
        assertEquals(5, state(unpaid.id))
        assertEquals(View.GONE, rows(rv)[1].findViewById<View>(R.id.mTvPay).visibility)
        rows(rv)[0].findViewById<View>(R.id.mTvReservation).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ReservationActivity::class.java.name, next.component!!.className)
        // The reservation screen gets the paid order as JSON in jsonOrder.
        assertEquals(paid.id, JSON.parseObject(next.getStringExtra("jsonOrder")).getIntValue("id"))
    }

    /** Taps the link where it is drawn (text is measured only under native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun emptyListShowsItsLinkToThePlan() {
        loginNewUser()
        val list = Robolectric.buildActivity(TrusteeshipActivity::class.java).setup().visible().get()
        // The list view hides once the empty result arrives.
        waitUntil { list.findViewById<View>(R.id.mRvList).visibility == View.GONE }
        val empty = list.findViewById<TextView>(R.id.mTvEmpty)
        // at is the link's first character; the link text has 8 characters, so offsets at until at
        // + 8 lie on it.
        val at = empty.text.indexOf("智能健康计划托管")
        val line = empty.layout.getLineForOffset(at)
        // The middle of the link's line, shifted by the top padding into the view's coordinates
        // that getOffsetForPosition takes.
        val y = empty.totalPaddingTop + (empty.layout.getLineTop(line) + empty.layout.getLineBottom(line)) / 2f
        // Scans columns from 0 for the first x that falls on the link.
        val x = (0 until empty.width).first { empty.getOffsetForPosition(it.toFloat(), y) in at until at + 8 }
        // The touches go to the decor view, so the view's position in the window is added.
        val xy = IntArray(2).also { empty.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down then an up at one point make a tap, which must start ProductDetailActivity
            // for PLAN.
            list.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + x.toFloat(), xy[1] + y, 0))
        }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        assertEquals(PLAN, next.getIntExtra("productId", -1))
    }

    @Test
    fun detailShowsPaysCancelsAndChecksTheWatch() {
        loginNewUser()
        val unpaid = planOrder()
        var detail = Robolectric.buildActivity(TrusteeshipDetailActivity::class.java,
            Intent(app, TrusteeshipDetailActivity::class.java).putExtra("orderId", unpaid.id)).setup().get()
        // The order number showing means the detail has loaded.
        waitUntil { detail.findViewById<TextView>(R.id.mTvNumber).text.toString() == unpaid.orderNo }
        // The detail uses ¥, unlike the list's full-width ￥.
        assertEquals("¥399.00", detail.findViewById<TextView>(R.id.mTvActually).text.toString())
        detail.findViewById<View>(R.id.mTvPay).performClick()
        toldUnpaid()
        assertEquals(0, state(unpaid.id))
        detail.findViewById<View>(R.id.mTvCancel).performClick()
        confirm()
        // After the confirmed cancel the button bar hides.
        waitUntil { detail.findViewById<View>(R.id.mLlBtn).visibility == View.GONE }
        assertEquals(5, state(unpaid.id))

        val paid = planOrder(paid = true)
        // The second order is paid and booked once before its detail opens.
        reserve(paid.id)
        detail = Robolectric.buildActivity(TrusteeshipDetailActivity::class.java,
            Intent(app, TrusteeshipDetailActivity::class.java).putExtra("orderId", paid.id)).setup().get()
        val rv = detail.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { detail.adapter.itemCount == 1 && detail.findViewById<TextView>(R.id.mTvBind).text.toString() == "去绑定" }
        // The count reads 2 with one reservation and 3 after it is cancelled below.
        assertEquals("2", detail.findViewById<TextView>(R.id.mTvCount).text.toString())
        assertEquals("支付宝支付", detail.findViewById<TextView>(R.id.mTvPayType).text.toString())
        rows(rv)[0].findViewById<View>(R.id.mTvCancel).performClick()
        waitUntil { detail.adapter.itemCount == 0 && detail.findViewById<TextView>(R.id.mTvCount).text.toString() == "3" }
        // Clears earlier starts, so the next read is the bind tap's.
        shadowOf(app).clearNextStartedActivities()
        detail.findViewById<View>(R.id.mTvBind).performClick()
        assertEquals(DeviceListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun newPlanOrderWithACouponEndsOnTheUnpaidResult() {
        val user = loginNewUser()
        // Amounts are in cents: the plan costs 39900, so the coupon with sill 30000 applies and
        // the one with 50000 does not, giving 1张可用优惠券.
        dev("/dev/coupon", "phone" to user.info.phone, "name" to "托管券", "amount" to 5000, "sill" to 30000, "endAt" to "2099-12-31")
        dev("/dev/coupon", "phone" to user.info.phone, "name" to "大额券", "amount" to 9000, "sill" to 50000, "endAt" to "2099-12-31")
        val product = RetrofitFactory.getInstence().create(ProductService::class.java).info(PLAN).blockingFirst().data
        val add = Robolectric.buildActivity(AddTrusteeshipOrderActivity::class.java, Intent(app, AddTrusteeshipOrderActivity::class.java)
            .putExtra("productJson", JSON.toJSONString(product))).setup().get()
        val coupon = add.findViewById<TextView>(R.id.mTvSelectCoupon)
        waitUntil { coupon.text.toString() == "1张可用优惠券" }
        add.findViewById<View>(R.id.mTvBtn).performClick()
        // Ordering before a patient is chosen is refused with a toast.
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast())

        add.findViewById<View>(R.id.mTvSelect).performClick()
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(SelectAddressActivity::class.java.name, pick.component!!.className)
        // The patient is added only after the picker opened, then handed back as the newest
        // address's JSON through the activity result.
        patient()
        val address = JSON.toJSONString(addresses.list().blockingFirst().data.last())
        shadowOf(add).receiveResult(pick, 10002, Intent().putExtra("address", address))
        assertEquals("张三", add.findViewById<TextView>(R.id.mTvName).text.toString())

        coupon.performClick()
        // The coupon popup is the last view added to the activity's window manager.
        val popup = Shadow.extract<ShadowWindowManagerImpl>(add.windowManager).views.last()
        val choices = find(popup) { it is ListView } as ListView
        // Item 1 applies the 5000 coupon: 39900 − 5000 = 34900, shown as ￥349.00.
        choices.performItemClick(null, 1, 1)
        assertEquals("总金额：￥349.00", add.findViewById<TextView>(R.id.mTvTotalMoney).text.toString())

        // mRbAli picks Alipay; the order below records payType 2.
        add.findViewById<View>(R.id.mRbAli).performClick()
        add.findViewById<View>(R.id.mTvBtn).performClick()
        var result: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { result = it } != null }
        assertEquals(SuccessActivity::class.java.name, result!!.component!!.className)
        val order = orders.aiList(null, 1).blockingFirst().data.single()
        // The order stays unpaid, state 0, with the discounted 34900.
        assertEquals(listOf(0, 34900, 2), listOf(order.orderState, order.payMoney, order.payType))
        val success = Robolectric.buildActivity(SuccessActivity::class.java, result).setup().get()
        assertEquals("支付失败", success.findViewById<TextView>(R.id.mTvStatus).text.toString())
        // The result screen reports failure and its hint mentions 智能手表.
        assertTrue(success.findViewById<TextView>(R.id.mTvHintTwo).text.contains("智能手表"))
        success.findViewById<View>(R.id.mTvOrder).performClick()
        // The order button leads back to the plan list.
        assertEquals(TrusteeshipActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
