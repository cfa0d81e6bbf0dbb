/*
 * Drives product browsing end to end: the category list, the product list, the product detail and
 * the paged comment list. Each screen is built from the intent that the previous screen's click
 * started. Data is seeded through service calls before the first screen is built. started() takes
 * one intent off the shadow application's queue, so each call has to follow the click that started
 * that screen. drag turns a run of touch events into a scroll that asks the comment list for its
 * next page.
 */
package com.zenbeza.pangu

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zenbeza.pangu.ui.order.activity.AddOrderActivity
import com.zenbeza.pangu.ui.warning.activity.CategoryActivity
import com.zenbeza.pangu.ui.warning.activity.CommentListActivity
import com.zenbeza.pangu.ui.warning.activity.ProductDetailActivity
import com.zenbeza.pangu.ui.warning.activity.ProductListActivity
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ProductJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call removes the intent it returns from the queue, so a second call gets the next
     * started intent or null.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** The user's finger drags the list up by 700 pixels. */
    private fun drag(view: View) {
        // All events share the down time t; the moves come 10 ms after it and the release 500 ms
        // after it.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 750f, 0))
        // Moves from y=700 to y=50 in 14 steps of 50. With the press at 750, the finger travels
        // 700 pixels up the screen.
        for (y in 700 downTo 50 step 50) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500f, y.toFloat(), 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 500f, 50f, 0))
    }

    @Test
    fun categoriesProductsDetailAndCommentsPaged() {
        loginNewUser()
        val addressId = newAddress().id
        repeat(21) {
            val id = placeOrder(4, 3, addressId = addressId)
            orderService.saveComment(listOf("orderId" to "$id", "productId" to "4", "content" to "第${it}条", "rate" to "5")
                .map { (k, v) -> MultipartBody.Part.createFormData(k, v) }).blockingFirst()
        }
        val categories = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        val cv = categories.findViewById<RecyclerView>(R.id.mRvList)
        // Of the 4 category rows, row 1 only toasts that the area is not served, and row 2 opens
        // the product list.
        waitUntil { cv.rows == 4 }
        rows(cv)[1].performClick()
        assertEquals("目前区域暂时未开通此服务", ShadowToast.getTextOfLatestToast())
        rows(cv)[2].performClick()
        val products = Robolectric.buildActivity(ProductListActivity::class.java, started()).setup().get()
        val pv = products.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { pv.rows == 2 }
        rows(pv)[1].performClick()
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, started()).setup().get()
        waitUntil { detail.textOf(R.id.mTvName) == "就医托管" }
        assertTrue(detail.textOf(R.id.mTvPrice).contains("999.00"))
        assertEquals("服务时间：全年", detail.textOf(R.id.mTvTime))
        assertEquals("服务地点：合作医院", detail.textOf(R.id.mTvAddress))
        detail.findViewById<View>(R.id.mTvComment).performClick()
        val comments = Robolectric.buildActivity(CommentListActivity::class.java, started()).setup().get()
        val rv = comments.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { rv.rows == 20 }
        // Without a measured and laid-out size of 1080x800, the list has no height to scroll in,
        // and the drags below would move nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 800)
        // Six drags of 700 pixels each. The 21st row appearing afterwards shows that the second
        // page was fetched.
        repeat(6) { drag(rv) }
        waitUntil { rv.rows == 21 }
    }

    @Test
    fun anUnusedOrderIsAskedAboutBeforeBuyingAgain() {
        loginNewUser()
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java).putExtra("productId", 1)).setup().get()
        waitUntil { detail.textOf(R.id.mTvName) == "健康咨询" }
        detail.findViewById<View>(R.id.mTvPurchase).performClick()
        assertEquals(AddOrderActivity::class.java.name, started().component!!.className)

        // An order for product 1 placed here is what makes the second tap on 购买 show the
        // unused-order dialog instead of going straight on.
        placeOrder(1, 1)
        val again = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java).putExtra("productId", 1)).setup().get()
        waitUntil { again.textOf(R.id.mTvName) == "健康咨询" }
        again.findViewById<View>(R.id.mTvPurchase).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<android.widget.TextView>(R.id.mTvContent).text.startsWith("您还有该产品的未使用订单"))
        // Confirming the dialog still leads to the order form, so the dialog warns but does not
        // block the purchase.
        dialog.findViewById<View>(R.id.mBtnConfirm).performClick()
        assertEquals(AddOrderActivity::class.java.name, started().component!!.className)
    }
}
