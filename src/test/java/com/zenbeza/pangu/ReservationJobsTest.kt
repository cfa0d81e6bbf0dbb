/*
 * Tests booking a hospital visit for a paid plan order, and the three pickers that feed the
 * booking form: hospital, city and department. The pickers answer with result codes 10004, 10005
 * and 10006. Since every activity here is built on its own, the test pops the started intent and
 * hands the result back with receiveResult. Orders are set up through planOrder and the dev
 * endpoint, and the booked visit is checked through the order service.
 */
package com.zenbeza.pangu

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.HospitalService
import com.zenbeza.pangu.ui.order.activity.ReservationActivity
import com.zenbeza.pangu.ui.order.activity.SelectCityActivity
import com.zenbeza.pangu.ui.order.activity.SelectDepActivity
import com.zenbeza.pangu.ui.order.activity.SelectHospitalActivity
import com.zenbeza.pangu.ui.order.activity.TrusteeshipActivity
import com.zenbeza.pangu.ui.order.activity.TrusteeshipDetailActivity
import com.zenbeza.pangu.widget.SideBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ReservationJobsTest : PlanTest() {
    /**
     * A getter, so each use creates a new service from the app's Retrofit factory.
     */
    private val hospitals: HospitalService get() = RetrofitFactory.getInstence().create(HospitalService::class.java)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun reservationBooksAVisitAndTheListRefreshes() {
        loginNewUser()
        val paid = planOrder()
        val detail = Robolectric.buildActivity(TrusteeshipDetailActivity::class.java,
            Intent(app, TrusteeshipDetailActivity::class.java).putExtra("orderId", paid.id)).setup().get()
        waitUntil { detail.findViewById<View>(R.id.mTvPay).visibility == View.VISIBLE }
        dev("/dev/order/ai/paid", "id" to paid.id)
        val list = Robolectric.buildActivity(TrusteeshipActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { list.adapter.itemCount == 1 }
        rows(rv)[0].findViewById<View>(R.id.mTvReservation).performClick()
        val res = Robolectric.buildActivity(ReservationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { res.findViewById<TextView>(R.id.mTvProductName).text.toString() == "就医托管服务" }
        assertEquals("张三", res.findViewById<TextView>(R.id.mTvName).text.toString())
        // The form checks in order: hospital first, then department (which needs a hospital), then
        // time.
        res.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请选择期望就诊医院", toast())
        res.findViewById<View>(R.id.mTvDepartments).performClick()
        assertEquals("请先选择医院", toast())

        res.findViewById<View>(R.id.mTvHospital).performClick()
        var next = shadowOf(app).nextStartedActivity
        assertEquals(SelectHospitalActivity::class.java.name, next.component!!.className)
        val hospital = hospitals.hospitalList("110100", null).blockingFirst().data[0]
        // Stands in for the hospital picker's answer, with code 10004, using the first hospital of
        // city 110100.
        shadowOf(res).receiveResult(next, 10004, Intent().putExtra("hospitalId", hospital.id).putExtra("hospitalName", hospital.name))
        res.findViewById<View>(R.id.mTvDepartments).performClick()
        next = shadowOf(app).nextStartedActivity
        // The department picker is started with the chosen hospital's id.
        assertEquals(hospital.id, next.getIntExtra("hospitalId", -1))
        val dep = hospitals.hospitalDep(hospital.id).blockingFirst().data[1]
        shadowOf(res).receiveResult(next, 10005, Intent().putExtra("departmentsId", dep.id).putExtra("departmentsName", dep.name))
        res.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请选择期望就诊时间", toast())

        res.findViewById<View>(R.id.mTvTime).performClick()
        // Taps 完成 without turning any picker; the default that results is tomorrow's date.
        find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text == "完成" }!!.performClick()
        assertEquals(tomorrow(), res.findViewById<TextView>(R.id.mTvTime).text.toString())
        res.findViewById<EditText>(R.id.mEtRemark).setText("胸闷")
        res.findViewById<View>(R.id.mTvBtn).performClick()
        waitUntil { toast() == "预约成功" }
        assertTrue(res.isFinishing)
        waitUntil { rows(rv)[0].text(R.id.mTvCount) == "已预约：1/3" }
        // One booking takes the list to 1 of 3; the detail count reads 2, and the pay and cancel
        // buttons are hidden.
        waitUntil { detail.findViewById<TextView>(R.id.mTvCount).text.toString() == "2" }
        val bar = detail.findViewById<View>(R.id.mLlBtn)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.mTvPay, R.id.mTvCancel).map { bar.findViewById<View>(it).visibility })
        val visit = orders.aiDetail(paid.id).blockingFirst().data.reservationList.single()
        assertEquals(listOf(hospital.name, dep.name, "${tomorrow()} 00:00:00", "胸闷"),
            listOf(visit.hospitalName, visit.depName, visit.reservationAt, visit.description))
    }

    @Test
    fun hospitalsOfTheChosenCityFilteredByName() {
        val select = Robolectric.buildActivity(SelectHospitalActivity::class.java).setup().get()
        val city = select.findViewById<TextView>(R.id.mTvCity)
        select.findViewById<View>(R.id.mTvSearch).performClick()
        // Searching before a city is chosen only toasts.
        waitUntil { toast() == "请选择城市" }
        city.performClick()
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(SelectCityActivity::class.java.name, pick.component!!.className)
        shadowOf(select).receiveResult(pick, 10006, Intent().putExtra("cityName", "北京").putExtra("cityCode", "110100"))
        val rv = select.findViewById<RecyclerView>(R.id.mRvList)
        // City 110100 lists 2 hospitals, and the name filter "协和" leaves 1; tapping it returns
        // code 10004 with the name.
        waitUntil { rv.layoutManager!!.itemCount == 2 }
        select.findViewById<EditText>(R.id.mEtSearch).setText("协和")
        select.findViewById<View>(R.id.mTvSearch).performClick()
        waitUntil { rv.layoutManager!!.itemCount == 1 }
        rows(rv)[0].performClick()
        assertEquals(10004, shadowOf(select).resultCode)
        assertEquals("北京协和医院", shadowOf(select).resultIntent.getStringExtra("hospitalName"))
    }

    @Test
    fun citiesByLetterAndSearchRestoresEveryGroup() {
        val select = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        // Idles the main looper for one second before the rows are counted and the side bar is
        // touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val rv = select.findViewById<RecyclerView>(R.id.mRvList)
        val all = rv.layoutManager!!.itemCount
        // The side bar's "C": the header, 热门 and its 6 cities, B and its 2 cities come before it.
        val bar = select.findViewById<SideBar>(R.id.sideBar)
        // The centre of band index 4 among 28 equal bands; for a bar 560 pixels high, y = 90.
        val y = bar.height * 4.5f / 28
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val grid = rv.layoutManager as GridLayoutManager
        // The first visible row is either a bare TextView or a row with mTvName; both forms are
        // read.
        assertEquals("C", grid.findViewByPosition(grid.findFirstVisibleItemPosition())!!.let { (it as? TextView ?: it.findViewById(R.id.mTvName)).text.toString() })

        val search = select.findViewById<EditText>(R.id.mEtSearch)
        for ((query, found) in listOf("北" to "北京", "包" to "包头")) {
            search.setText(query)
            select.findViewById<View>(R.id.mTvSearch).performClick()
            // Each query leaves one row before the rest; the remaining rows are the letter group B
            // and the one matching city.
            assertEquals(listOf("B", found), rows(rv).drop(1).map { it.text(R.id.mTvName) })
        }
        search.setText("")
        select.findViewById<View>(R.id.mTvSearch).performClick()
        // An empty query brings back every row counted before the first search.
        assertEquals(all, rows(rv).size)
        rows(rv)[2].performClick()
        assertEquals("北京", shadowOf(select).resultIntent.getStringExtra("cityName"))
        assertEquals("110100", shadowOf(select).resultIntent.getStringExtra("cityCode"))
    }

    @Test
    fun departmentsOfTheHospital() {
        // Takes the id of the first hospital of city 110100 matching "协和".
        val id = hospitals.hospitalList("110100", "协和").blockingFirst().data[0].id
        val select = Robolectric.buildActivity(SelectDepActivity::class.java,
            Intent(app, SelectDepActivity::class.java).putExtra("hospitalId", id)).setup().get()
        val rv = select.findViewById<RecyclerView>(R.id.mRvList)
        // That hospital has 4 departments, and row 1 returns 神经内科 with code 10005.
        waitUntil { rv.layoutManager!!.itemCount == 4 }
        rows(rv)[1].performClick()
        assertEquals(10005, shadowOf(select).resultCode)
        assertEquals("神经内科", shadowOf(select).resultIntent.getStringExtra("departmentsName"))
        Robolectric.buildActivity(SelectDepActivity::class.java,
            Intent(app, SelectDepActivity::class.java).putExtra("hospitalId", 999)).setup()
        // Hospital id 999 gets the toast 医院不存在.
        waitUntil { toast() == "医院不存在" }
    }
}
