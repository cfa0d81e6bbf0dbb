package com.zenbeza.pangu

import android.os.Looper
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
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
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
