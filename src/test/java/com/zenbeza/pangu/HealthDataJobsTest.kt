/*
 * Tests the family and health screens on data sent to the backend replacement's watch routes.
 * userWithReadings logs a new user in, binds a watch and posts each reading with today's times
 * 08:00, 08:01 and so on, so the expected figures and chart labels follow from the order of the
 * list. Family links come from the QR code another user obtained from UserService while logged in,
 * so that user's code is fetched before the next login. The tests open MainActivity tabs and the
 * chart and family screens, then compare texts, started intents, JavaScript URLs loaded into chart
 * WebViews, shares and push handling.
 */
package com.zenbeza.pangu

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.ccx.ezxing.view.ScannerView
import com.umeng.socialize.ShareAction
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.JSON.JSONData
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.FamilyService
import com.zenbeza.pangu.retrofit.model.Config
import com.zenbeza.pangu.retrofit.model.User
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.activity.NoticeDetailActivity
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.adapter.FindTabAdapter
import com.zenbeza.pangu.ui.data.BloodOxygenActivity
import com.zenbeza.pangu.ui.data.BloodPressureActivity
import com.zenbeza.pangu.ui.data.HeartRateActivity
import com.zenbeza.pangu.ui.fragment.DataFragment
import com.zenbeza.pangu.ui.my.activity.DataActivity
import com.zenbeza.pangu.ui.my.activity.DeviceListActivity
import com.zenbeza.pangu.ui.my.activity.EditFamilyActivity
import com.zenbeza.pangu.ui.my.activity.FamilyListActivity
import com.zenbeza.pangu.ui.order.activity.OrderProcessActivity
import com.zenbeza.pangu.ui.warning.activity.CategoryActivity
import com.zenbeza.pangu.ui.warning.activity.MapActivity
import com.zenbeza.pangu.ui.warning.activity.ProductDetailActivity
import com.zenbeza.pangu.ui.warning.activity.WarningDetailActivity
import com.zenbeza.pangu.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.YearMonth

/** Jobs with family members and the health figures computed from the watch's readings. */
class HealthDataJobsTest : WatchTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val family get() = RetrofitFactory.getInstence().create(FamilyService::class.java)
    /**
     * Fixed when the test instance is built, in ISO yyyy-MM-dd form, so substring(5) gives the
     * MM-dd chart labels.
     */
    private val today = LocalDate.now().toString()

    /** A user with a watch that sent readings of today ((type, value) at 08:00, 08:01, ...); stays logged in. */
    private fun userWithReadings(no: String, vararg readings: Pair<Int, Int>): User {
        val user = loginNewUser()
        bindWatch(no)
        // The index gives the minute: the third reading is stamped 08:02:00 on today's date.
        readings.forEachIndexed { i, (type, value) ->
            dev("/dev/watch/reading", "deviceNo" to no, "type" to type, "data" to value, "createAt" to "$today 08:%02d:00".format(i))
        }
        return user
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.tab(i: Int): View {
        findViewById<TabLayout>(R.id.tabs).getTabAt(i)!!.select()
        // The fragment's view is read right after selecting its tab and is expected to be created
        // by then.
        return mFragments[i].view!!
    }

    private fun View.tv(id: Int): TextView = findViewById(id)

    /**
     * Sends a broadcast restricted to this package, with the JSON under the extra key the app's
     * push receiver reads.
     */
    private fun sendPush(action: String, extra: String) =
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra("cn.jpush.android.EXTRA", extra))

    @Test
    fun addAMemberByScanningTheirCodeRenameSeeProgressAndDelete() {
        val member = loginNewUser()
        val code = users.qrCode().blockingFirst().data
        // The second loginNewUser makes the current user the one adding the member.
        val me = loginNewUser()
        val scan = Intent(app, QrCodeActivity::class.java).putExtra("type", 3)
        // Type 3 is the scan type the warning tab uses too; an unknown code is refused with a
        // toast.
        open(QrCodeActivity::class.java, scan).findViewById<ScannerView>(R.id.mScannerView).onDecoded("not-a-member")
        waitUntil { toast() == "无效的二维码" }
        open(QrCodeActivity::class.java, scan).findViewById<ScannerView>(R.id.mScannerView).onDecoded(code)
        waitUntil { toast() == "添加家庭成员成功" }
        // A successful scan opens FamilyListActivity, built here from that intent.
        val listScreen = open(FamilyListActivity::class.java, next())
        val list = listScreen.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(member.info.name, rows(list)[0].text(R.id.mTvName))

        rows(list)[0].findViewById<View>(R.id.mTvService).performClick()
        // Before the member has an order, the service button only shows a toast.
        waitUntil { toast() == "暂无服务进度" }
        // An order of the member in service, placed while logged in as the member.
        UserHelper.login(member)
        placeOrder(3, 2)
        UserHelper.login(me)
        rows(list)[0].findViewById<View>(R.id.mTvService).performClick()
        // The progress screen starts only after a request returns, so the wait peeks without
        // taking the intent.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val progress = next()
        assertEquals(OrderProcessActivity::class.java.name, progress.component!!.className)
        assertTrue(progress.getStringExtra("json")!!.contains("陪诊服务"))

        rows(list)[0].findViewById<View>(R.id.mTvName).performClick()
        // The edit screen is started for a result, and its intent is reused both to build it and
        // to feed the result back.
        val editIntent = shadowOf(listScreen).nextStartedActivityForResult.intent
        val edit = open(EditFamilyActivity::class.java, editIntent)
        // A blank remark is refused.
        edit.type(R.id.mEtRemark, " ")
        edit.findViewById<View>(R.id.mTvBtn).performClick()
        waitUntil { toast() == "备注不能为空" }
        edit.type(R.id.mEtRemark, "爸爸")
        edit.findViewById<View>(R.id.mTvBtn).performClick()
        waitUntil { toast() == "保存成功" }
        // The edit screen's result code is passed back to the list screen, which reloads and shows
        // the remark in place of the name.
        shadowOf(listScreen).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        waitUntil { rows(list)[0].text(R.id.mTvName) == "爸爸" }

        val remove = open(EditFamilyActivity::class.java, editIntent)
        remove.findViewById<View>(R.id.mFLRight).performClick()
        // Deleting asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mBtnConfirm).performClick()
        waitUntil { toast() == "删除成功" }
        // After the delete, the edit screen's result code is 10004, and the family list is empty.
        assertEquals(10004, shadowOf(remove).resultCode)
        assertTrue(family.list().blockingFirst().data.isEmpty())
    }

    @Test
    fun dataTabShowsEachPersonsDayFiguresMarkedAgainstTheLimitsAndSharesASnapshot() {
        val member = userWithReadings("W-3001", 1 to 55)
        val code = users.qrCode().blockingFirst().data
        // The second user's readings are heart 70 then 90, type 3 at 120, type 2 at 70, type 5 at
        // 98 and type 6 at 5000.
        userWithReadings("W-3002", 1 to 70, 1 to 90, 3 to 120, 2 to 70, 5 to 98, 6 to 5000)
        family.add(JSONData().apply { data = code }).blockingFirst()
        val main = main()
        // Waits until MainActivity has stored configList in preferences before the data tab is
        // opened.
        waitUntil { PreferencesManager.getInstance(app).get("configList") != null }
        main.tab(2)
        val data = main.mFragments[2] as DataFragment
        val pager = data.view!!.findViewById<ViewPager>(R.id.mVP)
        waitUntil { pager.adapter?.count == 2 }
        val titles = data.view!!.findViewById<TabLayout>(R.id.mTab)
        assertEquals(listOf("自己", member.info.name), (0..1).map { titles.getTabAt(it)!!.text.toString() })

        fun page(i: Int): List<View> = rows((pager.adapter as FindTabAdapter).getItem(i).view!!.findViewById(R.id.mRvList))
        // The heart row shows the later reading, 90, not the 70 before it.
        waitUntil { page(0)[0].text(R.id.mTvName) == "心率：90bpm" }
        assertEquals("偏高", page(0)[0].text(R.id.mTvStatus))
        // Types 3 and 2 form one blood pressure row, 120/70, followed by blood oxygen and step
        // rows.
        assertEquals(listOf("血压：120/70mmHg", "血氧：98%", "计步：5000步"), (1..3).map { page(0)[it].text(R.id.mTvName) })
        assertEquals("正常", page(0)[1].text(R.id.mTvStatus))
        pager.currentItem = 1
        // The member's page is created when the pager moves to it; it shows the member's single
        // reading of 55.
        waitUntil { (pager.adapter as FindTabAdapter).getItem(1).view != null && page(1)[0].text(R.id.mTvName) == "心率：55bpm" }
        assertEquals("偏低", page(1)[0].text(R.id.mTvStatus))

        // Cleared so the wait sees only this share.
        ShareAction.lastShared = null
        data.view!!.findViewById<View>(R.id.mIvShare).performClick()
        data.pw!!.contentView.findViewById<View>(R.id.mTvWeixin).performClick()
        waitUntil { ShareAction.lastShared != null }
        // The shared address names a file kept by the backend replacement; the part after the
        // files path is its name.
        val name = ShareAction.lastShared.url.substringAfter("http://app.health-share.example/files/")
        assertTrue(backend.store().file(name)!!.isNotEmpty())

        val own = open(DataActivity::class.java, Intent().putExtra("familyId", member.info.id))
        waitUntil { own.findViewById<ViewPager>(R.id.mVP).adapter?.count == 2 }
        // Opened with a member's familyId, DataActivity selects that member's page, index 1.
        assertEquals(1, own.findViewById<ViewPager>(R.id.mVP).currentItem)
    }

    @Test
    fun historyChartsHandDayWeekAndMonthDataToTheChartPage() {
        userWithReadings("W-4001", 1 to 70, 1 to 90, 3 to 130, 2 to 85, 5 to 97)
        val monthAgo = LocalDate.now().minusMonths(1).toString()
        // A heart reading of 60 a month earlier, for the previous month view.
        dev("/dev/watch/reading", "deviceNo" to "W-4001", "type" to 1, "data" to 60, "createAt" to "$monthAgo 09:00:00")
        val heart = open(HeartRateActivity::class.java, Intent().putExtra("familyId", -1))
        val web = heart.findViewById<WebView>(R.id.mWebView)
        waitUntil { shadowOf(web).lastLoadedUrl.startsWith("javascript:") }
        // Day view: each reading with its HH:mm label and a last argument of 45, where the month
        // and week views pass 0.
        assertEquals("javascript:createLine([70.0,90.0],[\"08:00\",\"08:01\"],45)", shadowOf(web).lastLoadedUrl)
        assertEquals("80次/分", heart.findViewById<TextView>(R.id.mTvAvg).text.toString())
        heart.findViewById<View>(R.id.mRbMonth).performClick()
        // Month view gives one point per day, the average of that day's readings: (70 + 90) / 2 =
        // 80, labelled with today's MM-dd.
        waitUntil { shadowOf(web).lastLoadedUrl == "javascript:createLine([80.0],[\"${today.substring(5)}\"],0)" }
        heart.findViewById<View>(R.id.mIvBefore).performClick()
        // The previous month holds only the reading of 60.
        waitUntil { shadowOf(web).lastLoadedUrl == "javascript:createLine([60.0],[\"${monthAgo.substring(5)}\"],0)" }
        heart.findViewById<View>(R.id.mRbWeek).performClick()
        waitUntil { shadowOf(web).lastLoadedUrl == "javascript:createLine([80.0],[\"${today.substring(5)}\"],0)" }

        // Last month: a systolic reading alone on day 1, both readings on day 2.
        val last = YearMonth.now().minusMonths(1)
        // Day 1 has only a systolic reading of 140; day 2 has 80 and 120.
        for ((day, type, value) in listOf(Triple(1, 3, 140), Triple(2, 2, 80), Triple(2, 3, 120)))
            dev("/dev/watch/reading", "deviceNo" to "W-4001", "type" to type, "data" to value, "createAt" to "${last.atDay(day)} 08:00:00")
        val pressure = open(BloodPressureActivity::class.java, Intent().putExtra("familyId", -1))
        val pWeb = pressure.findViewById<WebView>(R.id.mWebView)
        waitUntil { shadowOf(pWeb).lastLoadedUrl.startsWith("javascript:") }
        // Day view pairs 130 with 85 under the label 08:03, the time of the diastolic reading; the
        // systolic one came at 08:02.
        assertEquals("javascript:createBloodPressure([130.0],[85.0],[\"08:03\"],45)", shadowOf(pWeb).lastLoadedUrl)
        pressure.findViewById<View>(R.id.mRbMonth).performClick()
        waitUntil { shadowOf(pWeb).lastLoadedUrl == "javascript:createBloodPressure([130.0],[85.0],[\"${today.substring(5)}\"],0)" }
        pressure.findViewById<View>(R.id.mIvBefore).performClick()
        // The previous month shows only day 2, so day 1's systolic reading alone is left out.
        waitUntil { shadowOf(pWeb).lastLoadedUrl == "javascript:createBloodPressure([120.0],[80.0],[\"${last.atDay(2).toString().substring(5)}\"],0)" }
        val oxygen = open(BloodOxygenActivity::class.java, Intent().putExtra("familyId", -1))
        val oWeb = oxygen.findViewById<WebView>(R.id.mWebView)
        waitUntil { shadowOf(oWeb).lastLoadedUrl.startsWith("javascript:") }
        // The oxygen reading of 97 was the fifth, so it is labelled 08:04.
        assertEquals("javascript:bloodOxygen([97.0],[\"08:04\"],45)", shadowOf(oWeb).lastLoadedUrl)
    }

    @Test
    fun warningTabWithoutAWatchLeadsToBindingAndItsButtonsToTheirScreens() {
        loginNewUser()
        val tab = main().tab(0)
        // Without a bound watch, the banner's name text reads 未绑定.
        waitUntil { tab.tv(R.id.mTvName).text == "未绑定" }
        tab.findViewById<View>(R.id.mLLTop).performClick()
        assertEquals(DeviceListActivity::class.java.name, next().component!!.className)
        tab.findViewById<View>(R.id.mIvQrCode).performClick()
        val scan = next()
        assertEquals(QrCodeActivity::class.java.name, scan.component!!.className)
        // The warning tab's scan uses type 3, the type the family scan uses.
        assertEquals(3, scan.getIntExtra("type", -1))
        tab.findViewById<View>(R.id.mTvAppointment).performClick()
        assertEquals(CategoryActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun readingsSetTheBannerLevelItsAlertsDetailMapAndProductLink() {
        userWithReadings("W-5001", 1 to 130, 3 to 120, 2 to 70)
        dev("/dev/watch/position", "deviceNo" to "W-5001", "lat" to "39.9", "lon" to "116.4")
        // Only vibration is switched on for the orange level, so no sound is expected.
        PreferencesManager.getInstance(app).put("vibrateOrange", 1)
        var players = 0
        // Counts the media players created, to tell whether a sound was started.
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        val tab = main().tab(0)
        // A heart rate of 130 with normal blood pressure sets the orange level banner.
        waitUntil { tab.tv(R.id.mTvName).text == "橙色预警" }
        assertEquals("心率130bpm(数据异常)", tab.tv(R.id.mTvHeartRate).text.toString())
        assertEquals("血压120/70mmHg(数据正常)", tab.tv(R.id.mTvBloodPressure).text.toString())
        assertTrue(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        assertEquals(0, players)

        tab.findViewById<View>(R.id.mTvOrange).performClick()
        val detail = next()
        assertEquals(WarningDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen receives the level's Config as JSON, here with level 3.
        assertEquals(3, JSON.parseObject(detail.getStringExtra("configJson"), Config::class.java).level)
        tab.findViewById<View>(R.id.mTvAddress).performClick()
        val map = next()
        assertEquals(MapActivity::class.java.name, map.component!!.className)
        // The map screen receives the position posted earlier as extras; here the longitude,
        // 116.4.
        assertEquals(116.4, map.getDoubleExtra("lon", 0.0), 0.0)

        val hint = tab.tv(R.id.mTvHint)
        assertTrue(hint.text.toString().contains("陪诊服务"))
        (hint.text as Spanned).getSpans(0, hint.text.length, ClickableSpan::class.java)[0].onClick(hint)
        // The product screen starts only after a request returns, so the wait peeks without taking
        // the intent.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val product = next()
        assertEquals(ProductDetailActivity::class.java.name, product.component!!.className)
        // The hint's link opens product 3.
        assertEquals(3, product.getIntExtra("productId", -1))
    }

    @Test
    fun aWarningPushBeforeTheLevelsAreLoadedStillShowsTheReadings() {
        userWithReadings("W-6101", 1 to 150, 3 to 120, 2 to 70)
        // Inside offline, MainActivity's startup requests fail to connect, so the warning levels
        // are never loaded; offline returns after the failure toast and restores the normal
        // instance.
        val tab = offline { main() }.tab(0)
        sendPush("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"dataType\":2}")
        // The push still makes the tab show the readings, without the status suffix that the
        // levels add in the previous test.
        waitUntil { tab.tv(R.id.mTvHeartRate).text == "心率150bpm" }
    }

    @Test
    fun aWarningPushRefreshesTheTabAndOpeningANotificationGoesWhereItsTypeSays() {
        userWithReadings("W-6001")
        PreferencesManager.getInstance(app).put("ringtoneRed", 1)
        var players = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        val tab = main().tab(0)
        // With a watch but no readings, the banner says the device has no data yet.
        waitUntil { tab.tv(R.id.mTvName).text == "设备暂无数据" }
        // These readings carry no createAt.
        for ((type, value) in listOf(1 to 150, 3 to 120, 2 to 70)) dev("/dev/watch/reading", "deviceNo" to "W-6001", "type" to type, "data" to value)
        sendPush("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"dataType\":2}")
        waitUntil { tab.tv(R.id.mTvName).text == "红色预警" }
        // With ringtoneRed switched on, the red level starts at least one media player.
        assertTrue(players > 0)

        // Cleared so each next() below sees only the screen opened by that notification.
        shadowOf(app).clearNextStartedActivities()
        for ((extra, screen) in listOf("{\"dataType\":1,\"msgId\":7}" to NoticeDetailActivity::class.java,
                "{\"dataType\":4,\"id\":12}" to OrderProcessActivity::class.java, "{\"dataType\":9}" to MainActivity::class.java)) {
            sendPush("cn.jpush.android.intent.NOTIFICATION_OPENED", extra)
            // Idling lets the broadcast receiver run before the started intent is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val opened = next()
            assertEquals(screen.name, opened.component!!.className)
            // dataType 1 passes msgId on as the id extra, and dataType 4 passes id on as orderId;
            // dataType 9 opens MainActivity.
            if (screen == NoticeDetailActivity::class.java) assertEquals(7, opened.getIntExtra("id", 0))
            if (screen == OrderProcessActivity::class.java) assertEquals(12, opened.getIntExtra("orderId", 0))
        }
    }
}
