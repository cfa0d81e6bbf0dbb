/*
 * Holds the helpers for screens reached from the 我的 tab and the tests of its record screens:
 * addresses, emergency contacts, allergies, medical history and reports. fromMyTab opens the main
 * screen on tab 4, waits for a stored preference, clears earlier started intents, clicks a row and
 * builds the screen that row started. From there the tests fill forms with type and click, drive
 * lists with row helpers and swipeDelete, and choose regions with pickRegion. They supply images
 * through albumPicks, which calls the album's static result callback directly. Server state is
 * seeded and checked through api(), and each outcome is read from the latest toast.
 */
package com.zenbeza.pangu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import com.zenbeza.pangu.retrofit.JSON.JSONAddress
import com.zenbeza.pangu.retrofit.JSON.JSONContact
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.AddressService
import com.zenbeza.pangu.retrofit.api.DiseaseService
import com.zenbeza.pangu.retrofit.api.ReportService
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.my.activity.AddAddressActivity
import com.zenbeza.pangu.ui.my.activity.AddressListActivity
import com.zenbeza.pangu.ui.my.activity.HypersensitivityActivity
import com.zenbeza.pangu.ui.my.activity.AddContactActivity
import com.zenbeza.pangu.ui.my.activity.AddHypersensitivityActivity
import com.zenbeza.pangu.ui.my.activity.AddPathographyActivity
import com.zenbeza.pangu.ui.my.activity.PathographyActivity
import com.zenbeza.pangu.ui.my.activity.PathographyDetailActivity
import com.zenbeza.pangu.ui.my.activity.ReportListActivity
import com.zenbeza.pangu.utils.PreferencesManager
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Helpers of the 我的 jobs: open a row of the 我的 tab, drive lists, pickers and the album. */
abstract class MyJobsTest : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Opens the main screen, taps the 我的 row and opens the screen it starts. */
    fun <T : Activity> fromMyTab(rowId: Int): ActivityController<T> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.support.design.widget.TabLayout>(R.id.tabs).getTabAt(4)!!.select()
        // The flow goes on only after the preference "provinceBean" has been stored.
        waitUntil { PreferencesManager.getInstance(main).get("provinceBean") as String? != null }
        // Clears every intent started during setup, so the intent read after the click below is
        // the one the row started.
        while (shadowOf(app).nextStartedActivity != null) continue
        main.mFragments[4].view!!.findViewById<View>(rowId).performClick()
        return start(shadowOf(app).nextStartedActivity)
    }

    /**
     * The class comes from the intent's component name, so the intent must be explicit. Because of
     * erasure, a wrong T fails only where the result is used as a T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

    /**
     * Consumes one started intent; fails if no screen was started.
     */
    fun <T : Activity> next(): ActivityController<T> = start(shadowOf(app).nextStartedActivity)

    fun waitToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns false when no click listener ran, so check fails on a view that ignores
     * the tap.
     */
    fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())


    fun rowText(rv: RecyclerView, position: Int, id: Int) = row(rv, position).findViewById<TextView>(id).text.toString()

    /** Taps the row (inside its swipe-menu frame, if it has one). */
    fun tap(rv: RecyclerView, position: Int) {
        val v = row(rv, position)
        // Swipe rows wrap their content in swipe_content, and child 0 of that frame holds the
        // row's own listener. Rows without the wrapper are clicked directly.
        check((v.findViewById<ViewGroup?>(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content)?.getChildAt(0) ?: v).performClick())
    }

    /** Swipes the row open and taps its first right-menu item (删除). */
    fun swipeDelete(rv: RecyclerView, position: Int) {
        // The cast fails on a row that is not built as a swipe menu.
        val item = row(rv, position) as SwipeMenuLayout
        // A duration of 0, followed by one computeScroll, leaves the menu fully open before the
        // click without running animation frames.
        item.smoothOpenRightMenu(0)
        item.computeScroll()
        item.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right).getChildAt(0).performClick()
    }

    /** Turns the region picker's area column to the position and taps 完成. */
    fun pickRegion(area: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Sets the third NumberPicker in traversal order, which serves as the area column. For
        // example, pickRegion(1) gives 北京市北京市西城区 and pickRegion(2) gives 北京市北京市朝阳区.
        views(root).filterIsInstance<NumberPicker>()[2].value = area
        views(root).filterIsInstance<TextView>().first { it.text == "完成" }.performClick()
    }

    /**
     * Flattens the view tree depth-first with each parent before its children, so "third picker"
     * and "first 完成" follow layout order.
     */
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /** A real PNG file (1x1) in the app's files. */
    fun image(name: String): File = File(app.filesDir, name).apply {
        // Decodes with flags 0 (Base64.DEFAULT) and overwrites any file of the same name, so
        // repeated names reuse one file.
        writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0))
    }

    /** Hands the picked files to the screen as the album's result callback does. */
    fun albumPicks(vararg files: File) {
        // Confirms the tap opened the album and consumes that intent, so the next started-intent
        // read sees a later screen.
        assertEquals(AlbumActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Each file becomes an AlbumFile with only its path set; the album's own screens are never
        // run.
        AlbumActivity.sResult.onAction(ArrayList(files.map { f -> AlbumFile().apply { path = f.path } }))
    }

    fun imagePart(f: File): MultipartBody.Part =
        MultipartBody.Part.createFormData("files", f.name, RequestBody.create(MediaType.parse("image/*"), f))

    fun <S> api(cls: Class<S>): S = RetrofitFactory.getInstence().create(cls)
}

/** The record jobs of the 我的 tab: addresses, emergency contacts, allergies, medical history, reports. */
class RecordsJobsTest : MyJobsTest() {

    @Test
    fun addressesAreAddedEditedMadeDefaultAndDeleted() {
        // Two addresses end up in the list: one added through the form, and a default one added
        // through the service. Editing the first and making it default moves the 默认 prefix off the
        // second. The second is then deleted from its edit screen.
        loginNewUser()
        val list = fromMyTab<AddressListActivity>(R.id.mTvAddress)
        list.get().click(R.id.mFLRight)
        val add = next<AddAddressActivity>().get()
        add.type(R.id.mEtName, "张三")
        add.type(R.id.mEtPhone, "13800000001")
        add.click(R.id.mTvAddress)
        pickRegion(1)
        assertEquals("北京市北京市西城区", add.text(R.id.mTvAddress))
        add.type(R.id.mEtDetail, "长安街1号")
        add.click(R.id.mFLRight)
        waitToast("添加地址成功")
        assertTrue(add.isFinishing)
        // A second address, the default, added through the service.
        api(AddressService::class.java).add(JSONAddress().apply {
            name = "王五"; phone = "13800000002"; province = "310000"; city = "310100"; area = "310115"; address = "世纪大道8号"; isDefault = 1
        }).blockingFirst()
        // rv is read once; the list activity is not rebuilt, so the same view shows every later
        // reload.
        val rv = list.get().findViewById<RecyclerView>(R.id.mRvList)
        // Pausing and resuming is what makes the list fetch again; the waits after it depend on
        // that refresh.
        list.pause().resume()
        waitUntil { list.get().adapter.listDate.size == 2 }
        assertEquals("北京市北京市西城区长安街1号", rowText(rv, 0, R.id.mTvAddress))
        // A default address is shown with "默认" and four spaces before the region and street.
        assertEquals("默认    上海市上海市浦东新区世纪大道8号", rowText(rv, 1, R.id.mTvAddress))

        row(rv, 0).findViewById<View>(R.id.mTvEdit).performClick()
        val edit = next<AddAddressActivity>().get()
        assertEquals("张三", edit.text(R.id.mEtName))
        edit.type(R.id.mEtName, "张三丰")
        edit.findViewById<Switch>(R.id.mSvDefault).isChecked = true
        edit.click(R.id.mFLRight)
        waitToast("修改地址成功")
        list.pause().resume()
        waitUntil { rowText(rv, 0, R.id.mTvAddress).startsWith("默认    北京市") }
        assertTrue(rowText(rv, 0, R.id.mTvName).startsWith("张三丰"))
        assertEquals("上海市上海市浦东新区世纪大道8号", rowText(rv, 1, R.id.mTvAddress))

        row(rv, 1).findViewById<View>(R.id.mTvEdit).performClick()
        next<AddAddressActivity>().get().click(R.id.mTvDelete)
        waitToast("删除地址成功")
        list.pause().resume()
        waitUntil { list.get().adapter.listDate.size == 1 }
    }

    @Test
    fun addressFormRefusesMissingOrWrongFields() {
        loginNewUser()
        val add = start<AddAddressActivity>(Intent(app, AddAddressActivity::class.java).putExtra("type", "ADD")).get()
        // The cases run in order, and each expects the first rule its input breaks: empty name, a
        // one-character name, empty phone, "12345" as a phone, and then a missing region.
        for ((name, phone, toast) in listOf(
            Triple("", "", "请填写使用人姓名"), Triple("张", "", "姓名至少为2个字"), Triple("张三", "", "请填写手机号码"),
            Triple("张三", "12345", app.getString(R.string.phone_not_null)), Triple("张三", "13800000001", "请选择所在地区"))) {
            add.type(R.id.mEtName, name)
            add.type(R.id.mEtPhone, phone)
            add.click(R.id.mFLRight)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // No failed attempt may have reached the server.
        assertTrue(api(AddressService::class.java).list().blockingFirst().data.isEmpty())
    }

    @Test
    fun upToFiveEmergencyContactsAreListedInOrderAndEdited() {
        loginNewUser()
        // Five contact slots are filled: slot 1 through the form and slots 2 to 5 through the
        // service. A sixth is refused with a message rather than a failure code.
        val list = fromMyTab<Activity>(R.id.mTvContact)
        list.get().click(R.id.mTv1)
        val add = next<AddContactActivity>().get()
        add.type(R.id.mEtName, "联系人1")
        add.type(R.id.mEtPhone, "13800000010")
        add.click(R.id.mTvAddress)
        pickRegion(2)
        add.type(R.id.mEtAddress, "建国路1号")
        add.click(R.id.mFLRight)
        waitToast("添加紧急联络人成功")
        // Takes the service once for the loop and the refused call below.
        val users = users
        fun contact(i: Int) = JSONContact().apply {
            // For i=2 the phone is "13800000012"; each contact gets its own phone and street.
            name = "联系人$i"; phone = "1380000001$i"; province = "110000"; city = "110100"; area = "110101"; address = "路$i"
        }
        for (i in 2..5) assertEquals(200, users.addContact(contact(i)).blockingFirst().code)
        assertEquals("最多添加5个紧急联络人", users.addContact(contact(6)).blockingFirst().msg)
        list.pause().resume()
        val a = list.get()
        waitUntil { a.text(R.id.mTvName5) == "紧急联络人五：联系人5" }
        assertEquals("紧急联络人一：联系人1", a.text(R.id.mTvName1))
        assertEquals("编辑", a.text(R.id.mTv1))

        a.click(R.id.mTv1)
        val edit = next<AddContactActivity>().get()
        assertEquals("北京市北京市朝阳区", edit.text(R.id.mTvAddress))
        edit.type(R.id.mEtName, "老周")
        edit.click(R.id.mFLRight)
        waitToast("修改紧急联络人信息成功")
        list.pause().resume()
        waitUntil { a.text(R.id.mTvName1) == "紧急联络人一：老周" }
    }

    @Test
    fun allergiesAreChosenSavedEditedAndSwipedAway() {
        loginNewUser()
        val list = fromMyTab<HypersensitivityActivity>(R.id.mTvAllergy)
        val rv = list.get().findViewById<RecyclerView>(R.id.mRvList)

        // Adds or edits the food allergy through a screen opened for a result. The types are
        // ticked and their allergens picked in a dialog, and the result code 10002 is handed back
        // to the list by hand, because Robolectric does not deliver it between separately built
        // activities. The list text is compared as a set, so the order of allergens does not
        // matter.
        fun chooseAndSave(expected: String, vararg picks: Int) {
            list.get().click(R.id.mFLRight)
            val forResult = shadowOf(list.get()).nextStartedActivityForResult
            val add = start<AddHypersensitivityActivity>(forResult.intent).get()
            val types = add.findViewById<RecyclerView>(R.id.mRvList)
            waitUntil { add.adapter.mutableList.size == 3 && add.adapter.mutableList.all { it.items != null } }
            assertEquals("食物过敏", (row(types, 0).findViewById<TextView>(R.id.mCb)).text.toString())
            row(types, 0).findViewById<View>(R.id.mCb).performClick()
            row(types, 0).findViewById<View>(R.id.mTv).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            val choices = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)
            for (p in picks) row(choices, p).performClick()
            dialog.findViewById<View>(R.id.mBtnConfirm).performClick()
            // Without the reset, the 添加成功 from the first call would satisfy waitToast at once on
            // the second call.
            ShadowToast.reset()
            add.click(R.id.mFLRight)
            waitToast("添加成功")
            assertEquals(10002, shadowOf(add).resultCode)
            shadowOf(list.get()).receiveResult(forResult.intent, 10002, null)
            waitUntil { list.get().adapter.list.size == 1 && rowText(rv, 0, R.id.mTvContent).split(",").toSet() == expected.split(",").toSet() }
            assertEquals("食物过敏", rowText(rv, 0, R.id.mTvName))
        }
        // Dialog positions 0 and 2 give 牛奶 and 花生; position 1, added on the second call, gives 鸡蛋.
        chooseAndSave("牛奶,花生", 0, 2)
        // Editing: the saved allergens come preselected; one more is added.
        chooseAndSave("牛奶,花生,鸡蛋", 1)

        swipeDelete(rv, 0)
        waitToast("删除成功")
        assertEquals(0, list.get().adapter.list.size)
        // After the swipe delete, the server's first page is empty too, not just the adapter.
        assertTrue(api(com.zenbeza.pangu.retrofit.api.AllgergyService::class.java).list(1).blockingFirst().data.isEmpty())
    }

    @Test
    fun allergyFormNeedsATypeAndAnAllergen() {
        loginNewUser()
        val add = start<AddHypersensitivityActivity>(Intent(app, AddHypersensitivityActivity::class.java)).get()
        // The form checks in order: first that a type is ticked, then that the ticked type has at
        // least one allergen.
        waitUntil { add.adapter.mutableList.size == 3 }
        add.click(R.id.mFLRight)
        assertEquals("请选择一项过敏", ShadowToast.getTextOfLatestToast())
        row(add.findViewById(R.id.mRvList), 1).findViewById<View>(R.id.mCb).performClick()
        add.click(R.id.mFLRight)
        assertEquals("至少选择一项过敏源", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun medicalHistoryWithImagesIsAddedPagedOpenedAndDeleted() {
        loginNewUser()
        val disease = api(DiseaseService::class.java)
        // Two hundred entries seeded through the service, so the list has to page before the
        // form-added entry makes 201.
        for (i in 1..200) disease.save(listOf(MultipartBody.Part.createFormData("name", "旧病史$i"))).blockingFirst()
        val list = fromMyTab<PathographyActivity>(R.id.mTvPathography)
        val rv = list.get().findViewById<SwipeMenuRecyclerView>(R.id.mRvList)
        waitUntil { rv.adapter!!.itemCount >= 200 }

        list.get().click(R.id.mFLRight)
        val add = next<AddPathographyActivity>().get()
        add.click(R.id.mTvAddImg)
        albumPicks(image("a.png"), image("b.png"))
        add.type(R.id.mEtName, "高血压")
        add.type(R.id.mEtContent, "三年病史")
        add.click(R.id.mTvBtn)
        waitToast("添加成功")
        list.pause().resume()
        // After the reload, the newest entry is row 0.
        waitUntil { rowText(rv, 0, R.id.mTvName) == "高血压" }
        // A page that failed on a network drop is asked for again by the next scroll; past the end, the footer says so.
        offline { scrollToEnd(rv) }
        scrollToEnd(rv)
        waitUntil { list.get().adapter.list.size == 201 }
        scrollToEnd(rv)
        // The last adapter row is the footer; once a scroll past the final page returns nothing,
        // it reads "No more data".
        waitUntil { views(row(rv, rv.adapter!!.itemCount - 1)).any { it is TextView && it.text == "No more data" } }

        tap(rv, 0)
        val detail = next<PathographyDetailActivity>().get()
        waitUntil { detail.text(R.id.mTvName) == "高血压" }
        assertEquals("三年病史", detail.text(R.id.mTvContent))
        val grid = detail.findViewById<GridView>(R.id.mGv)
        assertEquals(2, grid.adapter.count)
        val url = (grid.adapter as com.zenbeza.pangu.ui.my.adapter.GvAdapter).list[0]
        assertTrue(url.endsWith(".png"))
        // The image URL's last path part names a non-empty file held by the test backend, so the
        // upload really stored the bytes.
        assertTrue(backend.store().file(url.substringAfterLast('/'))!!.isNotEmpty())

        swipeDelete(rv, 0)
        waitToast("删除成功")
        // After the delete, the first two pages together hold the 200 seeded entries.
        assertEquals(200, disease.list(1).blockingFirst().data.size + disease.list(2).blockingFirst().data.size)
    }

    @Test
    fun medicalHistoryNeedsAName() {
        loginNewUser()
        val add = start<AddPathographyActivity>(Intent(app, AddPathographyActivity::class.java)).get()
        add.click(R.id.mTvBtn)
        assertEquals("请填写病史名称", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportsAreUploadedPagedAndDeletedFromTheMenu() {
        loginNewUser()
        val reports = api(ReportService::class.java)
        // Twenty-one reports with one image each: 20 fill the first page, and the 21st needs a
        // scroll.
        for (i in 1..21) reports.save(listOf(imagePart(image("r$i.png")))).blockingFirst()
        val list = fromMyTab<ReportListActivity>(R.id.mTvReport)
        val rv = list.get().findViewById<SwipeMenuRecyclerView>(R.id.mRvList)
        waitUntil { rv.adapter!!.itemCount >= 20 }
        scrollToEnd(rv)
        waitUntil { list.get().adapter.list.size == 21 }

        // Added after paging: the list starts again from page 1, the new report first.
        list.get().click(R.id.mFLRight)
        // Picking three images creates a single report with three images, shown in row 0's grid.
        albumPicks(image("x.png"), image("y.png"), image("z.png"))
        waitToast("添加成功")
        waitUntil { row(rv, 0).findViewById<GridView>(R.id.mGv).adapter.count == 3 }
        // After an add, only the first page of 20 is held again, though 22 reports exist; one more
        // scroll brings 22.
        assertEquals(20, list.get().adapter.list.size)
        scrollToEnd(rv)
        waitUntil { list.get().adapter.list.size == 22 }

        swipeDelete(rv, 0)
        waitToast("删除成功")
        assertEquals(21, list.get().adapter.list.size)
        // The delete removes the report on the server as well, leaving 21 across pages 1 and 2.
        assertEquals(21, reports.list(1).blockingFirst().data.size + reports.list(2).blockingFirst().data.size)
    }
}
