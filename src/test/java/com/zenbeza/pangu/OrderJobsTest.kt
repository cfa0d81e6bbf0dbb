/*
 * Drives the order flow end to end: filling in and validating the order form, paying through
 * Alipay or WeChat, listing orders by state, using, deleting and commenting on them, showing
 * progress and the detail screens. The top-level helpers build server-side fixtures through
 * Retrofit services and dev endpoints. newAddress feeds placeOrder, which advances an order step
 * by step to the state a test needs. answerAlipay steps the main looper until the pay thread's
 * result message is queued and rewrites it in place, so the screen reacts as if the payment went
 * through. Tests take each started intent in order, so every screen-opening click is followed by
 * exactly one check of what was started.
 */
package com.zenbeza.pangu

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.text.Spanned
import android.text.style.ClickableSpan
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tencent.mm.opensdk.modelpay.PayResp
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.zenbeza.pangu.retrofit.JSON.JSONAddress
import com.zenbeza.pangu.retrofit.JSON.JSONOrder
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.model.Address
import com.zenbeza.pangu.retrofit.model.OrderDetail
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.OrderService
import com.zenbeza.pangu.retrofit.api.ProductService
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.order.activity.AddCommentActivity
import com.zenbeza.pangu.ui.order.activity.AddOrderActivity
import com.zenbeza.pangu.ui.order.activity.OrderDetailActivity
import com.zenbeza.pangu.ui.order.activity.OrderDetailEntityActivity
import com.zenbeza.pangu.ui.order.activity.OrderDetailHospitalActivity
import com.zenbeza.pangu.ui.order.activity.OrderListActivity
import com.zenbeza.pangu.ui.order.activity.OrderProcessActivity
import com.zenbeza.pangu.ui.order.activity.SelectAddressActivity
import com.zenbeza.pangu.ui.warning.activity.CommentListActivity
import com.zenbeza.pangu.ui.warning.activity.ProductHelpDetailActivity
import com.zenbeza.pangu.ui.warning.activity.SuccessActivity
import com.zenbeza.pangu.widget.StarBar
import com.zenbeza.pangu.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Hands the screen's handler the Alipay answer of a paid order in place of the one the SDK gave here:
 * runs the main looper one task at a time until the pay thread's message to a handler of the host is queued.
 */
fun answerAlipay(host: Class<*>, status: String) {
    // The loop reads the queue's private message list through reflection. It does this because the
    // message is changed after it is queued but before the looper hands it to its handler.
    val queue = Looper.getMainLooper().queue
    val head = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
    val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
    // The loop gives up after 10 seconds of wall time, and the check below then fails with an
    // IllegalStateException.
    val end = System.currentTimeMillis() + 10000
    while (true) {
        // MessageQueue changes its list while holding its own lock, so walking the list under the
        // same lock keeps the walk consistent while the pay thread enqueues.
        synchronized(queue) {
            var m = head.get(queue) as Message?
            while (m != null) {
                // Handlers declared inside the host are nested classes whose names start with the
                // host's name. For example, a handler class named AddOrderActivity$1 matches when
                // host is AddOrderActivity.
                if (m.what == 1 && m.target.javaClass.name.startsWith(host.name)) {
                    m.obj = mapOf("resultStatus" to status)
                    return
                }
                m = next.get(m) as Message?
            }
        }
        check(System.currentTimeMillis() < end) { "no Alipay answer" }
        // If no match is found, one main-looper task is run and the thread sleeps briefly so the
        // pay thread can post, and then the list is scanned again.
        shadowOf(Looper.getMainLooper()).runOneTask()
        Thread.sleep(2)
    }
}

/**
 * Each access creates a new service from the factory.
 */
val orderService: OrderService get() = RetrofitFactory.getInstence().create(OrderService::class.java)

/** The logged-in user's address, added through AddressService as the address screen does. */
fun newAddress(): Address {
    val addresses = RetrofitFactory.getInstence().create(AddressService::class.java)
    val body = JSONAddress().apply { name = "张三"; phone = "13900000000"; province = "110000"; city = "110100"; area = "110101"; address = "一号"; isDefault = 1 }
    // Fails at once if the add is refused, so tests never go on without an address.
    check(addresses.add(body).blockingFirst().code == 200)
    // The last entry of the list is taken as the address just added.
    return addresses.list().blockingFirst().data.last()
}

/** An order of the logged-in user for the product bought through OrderService, taken on to the state (0..3). */
fun AppTest.placeOrder(productId: Int, state: Int, payType: Int = 1, addressId: Int = newAddress().id): Int {
    // The remark holds the ID card number, sex and insurance number joined by semicolons, which is
    // the form the order screen also produces.
    val body = JSONOrder().apply { this.productId = productId; this.addressId = addressId; count = 1; remark = "110101199003077777;男;YB001"; type = payType }
    // A payType of 2 creates the order through the Alipay endpoint, and any other value goes
    // through the WeChat one.
    check((if (payType == 2) orderService.alipay(body) else orderService.wx(body)).blockingFirst().code == 200)
    // The first row of the type-0 listing is taken as the order just created.
    val id = orderService.list(null, 1, 20, 0).blockingFirst().data[0].id
    if (state >= 1) dev("/dev/order/paid", "orderId" to id)
    if (state >= 2) check(orderService.use(id).blockingFirst().code == 200)
    if (state >= 3) dev("/dev/order/process", "orderId" to id, "title" to "服务完成", "finish" to true)
    return id
}

fun orderDetail(id: Int): OrderDetail = orderService.detail(id).blockingFirst().data

fun <T : Activity> T.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

/** The rows of the screen's own adapter (a SwipeMenuRecyclerView adds its load-more footer). */
val RecyclerView.rows get() = ((this as? SwipeMenuRecyclerView)?.originAdapter ?: adapter)!!.itemCount


class OrderJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call removes the next started intent, so two calls return two different starts.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** The order screen of product 1 with a chosen address, filled in as a user does. */
    private fun addOrder(): AddOrderActivity {
        loginNewUser()
        val product = RetrofitFactory.getInstence().create(ProductService::class.java).info(1).blockingFirst().data
        val a = Robolectric.buildActivity(AddOrderActivity::class.java,
            Intent(app, AddOrderActivity::class.java).putExtra("productJson", JSON.toJSONString(product))).setup().get()
        // Waits for the loading dialog to close before clicking.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        // Each click of the submit button checks the next missing field in order: address, ID card
        // format, sex, insurance number.
        a.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.mLlAddress).performClick()
        val select = started()
        assertEquals(SelectAddressActivity::class.java.name, select.component!!.className)
        // Result code 10002 with the address as JSON is what the address picker would return.
        shadowOf(a).receiveResult(select, 10002, Intent().putExtra("address", JSON.toJSONString(newAddress())))
        // A 14-character number is rejected, while an 18-character one ending in X is accepted.
        a.findViewById<EditText>(R.id.mEtIDCard).setText("11010119900307")
        a.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.mEtIDCard).setText("11010119900307777X")
        a.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.mTvSex).performClick()
        val sexes = shadowOf(app).latestPopupWindow.contentView as ListView
        // Picking position 1 from the popup sets the sex to the second option.
        sexes.performItemClick(null, 1, 1)
        assertEquals("女", a.textOf(R.id.mTvSex))
        a.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请输入医保号", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.mEtMedicalInsuranceNumber).setText("YB123")
        return a
    }

    private fun pay(a: AddOrderActivity, tag: String) {
        val rg = a.findViewById<RadioGroup>(R.id.mRg)
        (0 until rg.childCount).map { rg.getChildAt(it) }.filterIsInstance<RadioButton>().first { it.tag == tag }.isChecked = true
        // Resetting the toasts lets the waits that follow see only the toast produced by this
        // click.
        ShadowToast.reset()
        a.findViewById<View>(R.id.mTvBtn).performClick()
    }

    @Test
    fun alipayFailureIsToldAndTheOrderStaysUnpaid() {
        val a = addOrder()
        pay(a, "2")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        val o = orderDetail(orderService.list(null, 1, 20, 0).blockingFirst().data.single().id)
        assertEquals(0, o.orderState)
        // The order was created unpaid, and its remark joins the three form fields.
        assertEquals("11010119900307777X;女;YB123", o.remark)
    }

    @Test
    fun alipay9000OpensSuccess() {
        val a = addOrder()
        pay(a, "2")
        answerAlipay(AddOrderActivity::class.java, "9000")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val success = started()
        assertEquals(SuccessActivity::class.java.name, success.component!!.className)
        // Product 1 is priced at 99.00, and that price is passed on to the success screen.
        assertEquals("99.00", success.getStringExtra("price"))
        val order = Robolectric.buildActivity(SuccessActivity::class.java, success).setup().get().findViewById<TextView>(R.id.mTvOrder)
        val link = (order.text as Spanned).getSpans(0, order.length(), ClickableSpan::class.java).single()
        assertNotEquals(app.getColor(R.color.tv_blue), (order.background as ColorDrawable).color)
        link.onClick(order)
        // The order link on the success screen leads to the main screen.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun wechatFailureIsToldAndItsCallbackIsHeardOnce() {
        val a = addOrder()
        pay(a, "1")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        pay(a, "1")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // Each submit creates its own order, even after a failed payment, so two attempts give two
        // orders.
        assertEquals(2, orderService.list(null, 1, 20, 0).blockingFirst().data.size)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        ShadowToast.reset()
        // An error code of -2 shows the failure toast, and code 0 opens the success screen.
        entry.onResp(PayResp().apply { errCode = -2 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        entry.onResp(PayResp().apply { errCode = 0 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SuccessActivity::class.java.name, started().component!!.className)
        // The success screen is started only once, even though onResp is called twice.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun orderTabListsEachStateUsesDeletesAndOpensProgressAndComment() {
        loginNewUser()
        val unused = placeOrder(1, 1)
        placeOrder(3, 1)
        // Products 1 and 3 are paid but unused, while product 2 is taken through to finished.
        val done = placeOrder(2, 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = main.mFragments[1].view!!
        // Each tab button opens the list with its type extra, so the three clicks must give 1, 2
        // and 3 in that order.
        val types = listOf(R.id.mTvNotUsed to 1, R.id.mTvAlreadyUsed to 2, R.id.mTvHistory to 3).map { (id, _) ->
            tab.findViewById<View>(id).performClick(); started().getIntExtra("type", 0)
        }
        assertEquals(listOf(1, 2, 3), types)

        val list = Robolectric.buildActivity(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra("type", 1)).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRvList)
        // Both type-1 orders are listed at first, and the search narrows the list to one.
        waitUntil { rv.rows == 2 }
        list.findViewById<EditText>(R.id.mEtSearch).setText("健康")
        list.findViewById<View>(R.id.mTvSearch).performClick()
        waitUntil { rv.rows == 1 }
        rows(rv)[0].findViewById<View>(R.id.mTvComment).performClick()
        // Confirming the dialog uses the order, which moves it to state 2.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mBtnConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "平台已接受，请等待服务" }
        assertEquals(2, orderDetail(unused).orderState)

        val history = Robolectric.buildActivity(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra("type", 3)).setup().get()
        val hv = history.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { hv.rows == 1 }
        rows(hv)[0].findViewById<View>(R.id.mTvProcess).performClick()
        // The progress button passes the order's id.
        assertEquals(done, started().getIntExtra("orderId", 0))
        rows(hv)[0].findViewById<View>(R.id.mTvComment).performClick()
        assertEquals(AddCommentActivity::class.java.name, started().component!!.className)
        rows(hv)[0].findViewById<View>(R.id.mTvDelete).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        // After the delete, the server lists no finished orders.
        assertEquals(0, orderService.list(null, 1, 20, 3).blockingFirst().data.size)
    }

    @Test
    fun theNextPageOfOrdersLoadsAfterANetworkDrop() {
        loginNewUser()
        val addressId = newAddress().id
        // All 21 orders share one address, so the default does not add an address per order.
        repeat(21) { placeOrder(3, 1, addressId = addressId) }
        val list = Robolectric.buildActivity(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra("type", 1)).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRvList)
        // The first page fills 20 rows. The drop fails page 2, and the next scroll fetches it
        // again.
        waitUntil { rv.rows == 20 }
        offline { scrollToEnd(rv) }
        scrollToEnd(rv)
        waitUntil { rv.rows == 21 }
    }

    @Test
    fun orderDetailShowsTheOrderAndUsesIt() {
        loginNewUser()
        val id = placeOrder(1, 1)
        val d = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("orderId", id)).setup().get()
        // The ID card shown is the first field of the remark.
        waitUntil { d.textOf(R.id.mTvIdCard) == "110101199003077777" }
        assertTrue(d.textOf(R.id.mTvOrderNumber).contains(orderDetail(id).orderNo))
        d.findViewById<View>(R.id.mTvComment).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mBtnConfirm).performClick()
        // Using the order from its detail closes the screen.
        waitUntil { d.isFinishing }
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, orderDetail(id).orderState)
    }

    @Test
    fun progressOfAnOrderAndOfAFamilyMember() {
        val member = loginNewUser()
        val id = placeOrder(4, 2)
        dev("/dev/order/process", "orderId" to id, "title" to "已安排陪诊", "remark" to "陪诊员李四已出发")
        // A second login switches users, and the progress screen is then opened for the first
        // user's id as a family member.
        loginNewUser()
        val byFamily = Robolectric.buildActivity(OrderProcessActivity::class.java,
            Intent(app, OrderProcessActivity::class.java).putExtra("familyId", member.info.id)).setup().get()
        val rv = byFamily.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { rv.adapter?.itemCount == 3 }
        assertEquals("就医托管", byFamily.textOf(R.id.mTvName))
        // The first row shows the remark of the process step seeded above.
        assertEquals("陪诊员李四已出发", rows(rv)[0].findViewById<TextView>(R.id.mTvHint).text.toString())
        val none = Robolectric.buildActivity(OrderProcessActivity::class.java,
            Intent(app, OrderProcessActivity::class.java).putExtra("familyId", 999999)).setup().get()
        // With an id that has no orders, the screen shows its toast and finishes.
        waitUntil { none.isFinishing }
        assertEquals("暂无服务进度", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun commentWithStarsTextAndPictureShowsInTheProductsComments() {
        loginNewUser()
        val id = placeOrder(2, 3)
        val json = JSON.toJSONString(orderService.list(null, 1, 20, 3).blockingFirst().data[0])
        val c = Robolectric.buildActivity(AddCommentActivity::class.java, Intent(app, AddCommentActivity::class.java).putExtra("orderJson", json)).setup().get()
        c.findViewById<View>(R.id.mFLRight).performClick()
        assertEquals("请对服务态度进行评分", ShadowToast.getTextOfLatestToast())
        val stars = c.findViewById<StarBar>(R.id.mSbGrade)
        // Measuring gives the bar a width, and the touch is placed at 70% of that width. The list
        // later shows this as four stars out of five.
        stars.measure(0, 0)
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.measuredWidth * 0.7f, 5f, 0))
        c.findViewById<EditText>(R.id.mEtContent).setText("服务很好")
        c.findViewById<View>(R.id.mTvAddImg).performClick()
        assertEquals(AlbumActivity::class.java.name, started().component!!.className)
        val picture = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The album result callback is called directly with one picture file.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = picture.path }))
        assertEquals(1, c.findViewById<RecyclerView>(R.id.mRvImg).adapter!!.itemCount)
        c.findViewById<View>(R.id.mFLRight).performClick()
        waitUntil { c.isFinishing }
        assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast())
        // After the comment is posted, the server flags the order as commented.
        assertEquals(1, orderService.list(null, 1, 20, 3).blockingFirst().data.single { it.id == id }.isComment)

        val list = Robolectric.buildActivity(CommentListActivity::class.java, Intent(app, CommentListActivity::class.java).putExtra("productId", 2)).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { rv.rows > 0 }
        val row = rows(rv)[0]
        assertEquals("服务很好", row.findViewById<TextView>(R.id.mTvContent).text.toString())
        assertEquals("★★★★☆", row.findViewById<TextView>(R.id.mTvRate).text.toString())
        assertEquals(1, row.findViewById<LinearLayout>(R.id.mLlImg).childCount)
    }

    @Test
    fun otherVersionsDetailScreensAreServed() {
        loginNewUser()
        // An unpaid Alipay order for product 3 lets the entity detail screen offer payment.
        val id = placeOrder(3, 0, payType = 2)
        val entity = Robolectric.buildActivity(OrderDetailEntityActivity::class.java, Intent(app, OrderDetailEntityActivity::class.java).putExtra("orderId", id)).setup().get()
        waitUntil { entity.textOf(R.id.mTvProductName) == "陪诊服务" }
        entity.findViewById<View>(R.id.mTvPay).performClick()
        answerAlipay(OrderDetailEntityActivity::class.java, "9000")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // A successful payment from this screen starts the next one with type 1.
        assertEquals(1, started().getIntExtra("type", 0))
        val hospital = Robolectric.buildActivity(OrderDetailHospitalActivity::class.java, Intent(app, OrderDetailHospitalActivity::class.java).putExtra("orderId", id)).setup().get()
        waitUntil { hospital.textOf(R.id.mTvOrderNo).contains(orderDetail(id).orderNo) }
        val help = Robolectric.buildActivity(ProductHelpDetailActivity::class.java).setup().get()
        waitUntil { help.textOf(R.id.mTvName) == "紧急呼叫套餐" }
    }
}
