/*
 * WatchTest gives the watch tests a way to bind a watch through DeviceService without the screens,
 * plus short helpers for toasts, opening activities and reading started intents. DeviceJobsTest
 * follows a watch from the binding screen, by typed id or by a scanned code, into the device list.
 * There it toggles binding, opens settings and swipe-deletes a row, and then goes through the
 * settings screens for calibration, health limits and emergency contacts. Each step is checked on
 * the screen's toast or fields and, where it matters, against what DeviceService reports
 * afterwards.
 */
package com.zenbeza.pangu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ccx.ezxing.view.ScannerView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.zenbeza.pangu.retrofit.JSON.JSONDevice
import com.zenbeza.pangu.retrofit.JSON.JSONDeviceContact
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.DeviceService
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.my.activity.BindDeviceActivity
import com.zenbeza.pangu.ui.my.activity.DeviceContactListActivity
import com.zenbeza.pangu.ui.my.activity.DeviceListActivity
import com.zenbeza.pangu.ui.my.activity.HealthConfigActivity
import com.zenbeza.pangu.ui.my.activity.SearchDeviceActivity
import com.zenbeza.pangu.ui.my.activity.WatchSetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.zenbeza.pangu.ui.my.activity.BloodPressureActivity as CalibrationActivity

/** Tests with a watch: it is bound through DeviceService and sends to the server's watch route. */
abstract class WatchTest : AppTest() {
    /**
     * The service is built on each read from RetrofitFactory's current instance.
     */
    val devices get() = RetrofitFactory.getInstence().create(DeviceService::class.java)

    /** Saves and binds a watch through DeviceService as BindDeviceActivity does; returns its id. */
    fun bindWatch(no: String): Int {
        // save returns the new device's id in data; binding is a second request with that id.
        val id = devices.save(JSONDevice().apply { deviceNo = no; remark = "" }).blockingFirst().data
        devices.bind(id).blockingFirst()
        return id
    }

    /**
     * Null when no toast has been shown since the last reset.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * setup takes the activity through create, start and resume; intent may be null.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Each call removes the next started intent from the application's queue.
     */
    fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

}

/** Jobs with the watch: binding, the device list, the watch's settings. */
class DeviceJobsTest : WatchTest() {
    @Test
    fun bindByIdOrScanThenUnbindBindAgainOpenSettingsAndSwipeDelete() {
        loginNewUser()
        val listScreen = Robolectric.buildActivity(DeviceListActivity::class.java).setup()
        listScreen.get().findViewById<View>(R.id.mFLRight).performClick()
        val bind = open(BindDeviceActivity::class.java, next())
        bind.findViewById<View>(R.id.mTvBind).performClick()
        assertEquals("请输入设备ID", toast())
        // The id is typed with spaces around it; the list later shows it without them, so it is
        // trimmed before saving.
        bind.type(R.id.mEtDeviceId, " W-1001 ")
        bind.findViewById<View>(R.id.mTvBind).performClick()
        // The success toast appears only after the requests return, hence waitUntil rather than an
        // immediate check.
        waitUntil { toast() == "添加成功" }
        // A successful bind opens SearchDeviceActivity and finishes the binding screen.
        assertEquals(SearchDeviceActivity::class.java.name, next().component!!.className)
        assertTrue(bind.isFinishing)

        val scanBind = open(BindDeviceActivity::class.java)
        scanBind.findViewById<View>(R.id.mFLRight).performClick()
        // The scan screen is started for a result, and its intent is kept so that result can be
        // fed back.
        val scan = shadowOf(scanBind).nextStartedActivityForResult
        val qr = open(QrCodeActivity::class.java, scan.intent)
        // onDecoded hands the text to the scan screen as a camera decode would.
        qr.findViewById<ScannerView>(R.id.mScannerView).onDecoded("W-1002")
        // The reset keeps the wait below from being met by the toast left over from the first
        // bind.
        ShadowToast.reset()
        // QrCodeActivity's result code and intent are passed back to the binding screen, which
        // then binds W-1002.
        shadowOf(scanBind).receiveResult(scan.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        waitUntil { toast() == "添加成功" }

        // Pausing and resuming makes the list screen load again, now with both watches.
        listScreen.pause().resume()
        val list = listScreen.get().findViewById<SwipeMenuRecyclerView>(R.id.mRvList)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("(ID:W-1001)", rows(list)[0].text(R.id.mTvDeviceId))
        rows(list)[0].findViewById<View>(R.id.mTvBind).performClick()
        // The wait needs both the toast and the relaid button text, because the row changes only
        // after the answer arrives.
        waitUntil { toast() == "解绑成功" && rows(list)[0].text(R.id.mTvBind) == "绑定" }
        rows(list)[0].findViewById<View>(R.id.mTvBind).performClick()
        waitUntil { toast() == "绑定成功" && rows(list)[0].text(R.id.mTvBind) == "解绑" }

        rows(list)[0].findViewById<View>(R.id.mTvSetting).performClick()
        val settings = next()
        assertEquals(WatchSetActivity::class.java.name, settings.component!!.className)
        // The deviceId extra must be the id of the first watch as DeviceService lists it.
        assertEquals(devices.list().blockingFirst().data[0].id, settings.getIntExtra("deviceId", -1))

        val row = rows(list)[1]
        // smoothOpenRightMenu opens the right menu of position 1, and computeScroll moves it open
        // so its first item can be clicked.
        list.smoothOpenRightMenu(1, 0)
        row.computeScroll()
        row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right).getChildAt(0).performClick()
        waitUntil { toast() == "删除成功" && list.adapter!!.itemCount == 1 }
        // Only the first watch is left after the swipe delete.
        assertEquals(listOf("W-1001"), devices.list().blockingFirst().data.map { it.deviceNo })
    }

    @Test
    fun aWatchBoundByAnotherUserIsRefused() {
        loginNewUser()
        bindWatch("W-1100")
        loginNewUser()
        val bind = open(BindDeviceActivity::class.java)
        bind.type(R.id.mEtDeviceId, "W-1100")
        bind.findViewById<View>(R.id.mTvBind).performClick()
        waitUntil { toast() == "该设备已被其他用户绑定" }
        // The refused bind leaves the second user with no bound watch.
        assertTrue(devices.list().blockingFirst().data.none { it.isBind == 1 })
    }

    @Test
    fun watchSettingsCalibrationHealthLimitsAndEmergencyContacts() {
        loginNewUser()
        val id = bindWatch("W-2001")
        val settings = open(WatchSetActivity::class.java, Intent().putExtra("deviceId", id))

        settings.findViewById<View>(R.id.mTvBloodPressure).performClick()
        // The intent is kept so the same calibration screen can be reopened to check the saved
        // values.
        val calibrationIntent = next()
        val calibration = open(CalibrationActivity::class.java, calibrationIntent)
        // Before any calibration is saved, the loaded values are 0.
        waitUntil { calibration.findViewById<EditText>(R.id.mEtMin).text.toString() == "0" }
        calibration.type(R.id.mEtMin, "90")
        calibration.type(R.id.mEtMax, "80")
        calibration.findViewById<View>(R.id.mTvBtn).performClick()
        // The check that the low value is not above the high one runs locally, so the toast is
        // read at once.
        assertEquals("低压不能高于高压", toast())
        calibration.type(R.id.mEtMax, "99999999999")
        calibration.findViewById<View>(R.id.mTvBtn).performClick()
        // An eleven-digit entry is rejected with the invalid-value toast instead of being
        // compared.
        assertEquals("请输入正确的数值", toast())
        calibration.type(R.id.mEtMax, "125")
        calibration.findViewById<View>(R.id.mTvBtn).performClick()
        waitUntil { toast() == "设置成功" }
        val again = open(CalibrationActivity::class.java, calibrationIntent)
        waitUntil { again.findViewById<EditText>(R.id.mEtMax).text.toString() == "125" }
        // Reopening loads 125 and 90, so both values were saved.
        assertEquals("90", again.findViewById<EditText>(R.id.mEtMin).text.toString())

        settings.findViewById<View>(R.id.mTvHealthConfig).performClick()
        val limits = open(HealthConfigActivity::class.java, next())
        // The health limits load with a heart maximum of 100 before any change.
        waitUntil { limits.findViewById<EditText>(R.id.mEtHeartMax).text.toString() == "100" }
        limits.type(R.id.mEtHeartMax, "")
        limits.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请输入心率最大值", toast())
        limits.type(R.id.mEtHeartMax, "110")
        // A lone "." is not accepted as a number.
        limits.type(R.id.mEtBloodSugarMax, ".")
        limits.findViewById<View>(R.id.mTvBtn).performClick()
        assertEquals("请输入正确的数值", toast())
        limits.type(R.id.mEtBloodSugarMax, "7.2")
        limits.findViewById<View>(R.id.mTvBtn).performClick()
        waitUntil { toast() == "提交成功" }
        val saved = devices.getHealthConfig(id).blockingFirst().data
        assertEquals(110, saved.heartMax)
        // The saved limits are read back through DeviceService: 110 as an int and 7.2 as a double.
        assertEquals(7.2, saved.bloodSugarMax, 0.0)
        limits.type(R.id.mEtHeartMin, "120")
        limits.findViewById<View>(R.id.mTvBtn).performClick()
        // A minimum of 120 above the saved maximum of 110 is refused.
        waitUntil { toast() == "最小值不能大于最大值" }

        // The contacts screen, which nothing in the app opens, started as its start() would.
        val contactsIntent = Intent(RuntimeEnvironment.getApplication(), DeviceContactListActivity::class.java).putExtra("deviceId", id)
        // Contact two is stored in advance, so the screen must load it and keep it when contacts
        // one and three are saved.
        devices.addUrgent(JSONDeviceContact().apply { deviceId = id; urgentTwo = "王五"; urgentTwoPhone = "13800000002" }).blockingFirst()
        val contacts = open(DeviceContactListActivity::class.java, contactsIntent)
        waitUntil { contacts.findViewById<EditText>(R.id.mEtNameTwo).text.toString() == "王五" }
        contacts.type(R.id.mEtNameOne, "张三")
        contacts.type(R.id.mEtPhoneOne, "13800000001")
        contacts.type(R.id.mEtNameThree, "李四")
        contacts.findViewById<View>(R.id.mFLRight).performClick()
        waitUntil { toast() == "保存紧急联络人成功" }
        val reopened = open(DeviceContactListActivity::class.java, contactsIntent)
        waitUntil { reopened.findViewById<EditText>(R.id.mEtNameOne).text.toString() == "张三" }
        // Contact two's phone survives the save even though only contacts one and three were
        // typed.
        assertEquals("13800000002", reopened.findViewById<EditText>(R.id.mEtPhoneTwo).text.toString())
        assertEquals("李四", reopened.findViewById<EditText>(R.id.mEtNameThree).text.toString())
    }
}
