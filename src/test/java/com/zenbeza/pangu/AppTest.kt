package com.zenbeza.pangu

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.backend.BackendServer
import com.zenbeza.pangu.retrofit.JSON.JSONLogin
import com.zenbeza.pangu.retrofit.JSON.JSONRegister
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.UserService
import com.zenbeza.pangu.retrofit.model.User
import com.zenbeza.pangu.utils.AESUtil
import com.zenbeza.pangu.utils.ActivityPageManager
import com.zenbeza.pangu.utils.PreferencesManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import java.util.concurrent.atomic.AtomicInteger

/** Base of the app's tests: each test is one run of the app's process against the backend replacement. */
@RunWith(PanguTestRunner::class)
abstract class AppTest {
    val backend: BackendServer get() = TestBackend.server

    /** A phone number no other test has used. */
    fun newPhone(): String = String.format("139%08d", phones.incrementAndGet())

    val users: UserService get() = RetrofitFactory.getInstence().create(UserService::class.java)

    /** Registers a new user at the backend replacement with the code it sent; returns the phone. */
    fun registerUser(password: String = "secret123"): String {
        val phone = newPhone()
        users.sendCode(phone, 1).blockingFirst()
        val body = JSONRegister().apply { this.phone = phone; this.password = password; verCode = backend.store().lastSms(phone, 1) }
        check(users.register(body).blockingFirst().code == 200)
        return phone
    }

    /** Logs in through UserService as LoginActivity does, and stores the user with UserHelper.login. */
    fun loginNewUser(): User {
        val phone = registerUser()
        val body = JSONLogin().apply { this.phone = phone; password = AESUtil.Encrypt("secret123"); pushId = ""; deviceName = "" }
        val user = users.login(body).blockingFirst().data
        UserHelper.login(user)
        return user
    }

    /** Runs the main looper until the condition holds (requests finish on other threads). */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Posts to a route of the backend replacement's own (/dev/...), as the outside thing it stands in for would. */
    fun dev(path: String, vararg fields: Pair<String, Any>) {
        val body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(mapOf(*fields)))
        OkHttpClient().newCall(Request.Builder().url(backend.url() + path).post(body).build()).execute()
            .use { check(JSON.parseObject(it.body()!!.string()).getIntValue("code") == 200) }
    }

    /** Taps the view and returns the toast it leads to (after the replacement answered, if it was asked). */
    fun Activity.tap(id: Int): String {
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The rows of a list, all laid out (as wide as its screen, once that is laid out). */
    fun rows(list: RecyclerView): List<View> {
        val w = list.rootView.width.takeIf { it > 0 } ?: 1080
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, w, 8000)
        return (0 until list.layoutManager!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The row view at the position, after a full layout of the list. */
    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Drags the list to its end, where it asks for the next page. */
    fun scrollToEnd(rv: RecyclerView) {
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        row(rv, rv.adapter!!.itemCount - 1)
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING)
        rv.onScrolled(0, 10)
    }

    /**
     * Runs the block during a brief network drop: the app's requests made in it fail to connect.
     * Returns once the app has told of the failure (a toast).
     */
    fun <T> offline(block: () -> T): T {
        val field = RetrofitFactory::class.java.getDeclaredField("mRetrofit").apply { isAccessible = true }
        val online = field.get(null) as Retrofit
        field.set(null, online.newBuilder().baseUrl("http://127.0.0.1:1/").build())
        ShadowToast.reset()
        try {
            return block().also { waitUntil { ShadowToast.getTextOfLatestToast() != null } }
        } finally {
            field.set(null, online)
        }
    }

    /** The process ends with the test: the app's static state goes with it. */
    @After
    fun endProcess() {
        for ((cls, field) in listOf(UserHelper::class.java to "instances", RetrofitFactory::class.java to "mRetrofit",
                PreferencesManager::class.java to "instance")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        (ActivityPageManager::class.java.getDeclaredField("activities").apply { isAccessible = true }
            .get(ActivityPageManager.get()) as MutableList<*>).clear()
    }

    companion object {
        private val phones = AtomicInteger((System.nanoTime() % 90000000).toInt())
    }
}
