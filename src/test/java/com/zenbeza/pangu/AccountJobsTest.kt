/*
 * Drives the account screens under Robolectric against the backend replacement and checks the
 * toasts, started intents and stored login each step leads to. A test builds its activity, types
 * into EditTexts with type and taps views. tap, from AppTest, resets the toast record and runs the
 * main looper until a toast appears, so answers from requests are awaited. next takes the next
 * intent the application was asked to start, and assertOpens checks only its target class. Tests
 * that need an account create it first with registerUser or loginNewUser, which call UserService
 * directly instead of going through the screens.
 */
package com.zenbeza.pangu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.model.JsonBean
import com.zenbeza.pangu.ui.activity.ForgetActivity
import com.zenbeza.pangu.ui.activity.LoginActivity
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.activity.RegisterActivity
import com.zenbeza.pangu.ui.activity.WebViewActivity
import com.zenbeza.pangu.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Account jobs from their screens: register, log in, forgotten password, session end, the main tabs. */
class AccountJobsTest : AppTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Each call removes one intent from the application's started queue, so successive calls
     * return successive starts; with nothing started, the non-null return type makes it throw.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Only the component class name is compared, so extras and flags are not checked; an intent
     * without a component throws at the !!.
     */
    private fun assertOpens(cls: Class<*>, intent: Intent) = assertEquals(cls.name, intent.component!!.className)

    /** Taps the agreement link and returns the web page address it opens. */
    private fun Activity.agreementUrl(): String {
        val text = findViewById<TextView>(R.id.mTvAgreement)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single().onClick(text)
        // The link must start WebViewActivity; the url extra is returned, and the !! fails the
        // test when that extra is missing.
        return next().also { assertOpens(WebViewActivity::class.java, it) }.getStringExtra("url")!!
    }

    @Test
    fun registerSendsACodeCountsDownAndRegistersWithIt() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        val reg = screen.get()
        // The register screen's agreement address uses a different base from the login screen's,
        // which is checked in the next test.
        assertEquals("http://app.provider.example/api/v1/company/protocol", reg.agreementUrl())
        // With the phone field empty, the send-code tap stops at a local toast.
        assertEquals("请填写手机号码", reg.tap(R.id.mTvSendCode))
        val phone = newPhone()
        reg.type(R.id.mEtPhone, phone)
        reg.findViewById<TextView>(R.id.mTvSendCode).performClick()
        val send = reg.findViewById<TextView>(R.id.mTvSendCode)
        // The countdown starts at 60 with the button disabled, and waiting for 59 shows it ticks
        // down.
        waitUntil { send.text.toString() == "60S" }
        assertFalse(send.isEnabled)
        waitUntil { send.text.toString() == "59S" }
        reg.type(R.id.mEtPwd, "secret123")
        // mEtOldPwd takes the repeated password here; it is typed differently on purpose so the
        // mismatch check can be reached once a code is filled in.
        reg.type(R.id.mEtOldPwd, "secret124")
        // The checks run in a fixed order: a missing code is reported before the password
        // mismatch.
        assertEquals("请填写验证码", reg.tap(R.id.mTvRegister))
        reg.type(R.id.mEtCode, "000000x")
        assertEquals("二次密码不一致", reg.tap(R.id.mTvRegister))
        reg.type(R.id.mEtOldPwd, "secret123")
        // With both passwords equal, the made-up code reaches the backend replacement, which
        // rejects it.
        assertEquals("验证码错误", reg.tap(R.id.mTvRegister))
        // lastSms(phone, 1) reads the code recorded for this phone under type 1, the same type
        // registerUser uses.
        reg.type(R.id.mEtCode, backend.store().lastSms(phone, 1))
        assertEquals("注册账号成功", reg.tap(R.id.mTvRegister))
        // A successful registration finishes the screen; destroy then tears it down before the
        // test ends.
        assertTrue(reg.isFinishing)
        screen.destroy()
    }

    @Test
    fun loginChecksItsFieldsThenTheReplacementAndOpensTheTabs() {
        val phone = registerUser("secret123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("http://portal.example/api/v1/company/protocol", login.agreementUrl())
        login.findViewById<TextView>(R.id.mTvRegister).performClick()
        assertOpens(RegisterActivity::class.java, next())
        login.findViewById<TextView>(R.id.mTvForget).performClick()
        assertOpens(ForgetActivity::class.java, next())

        assertEquals("请输入手机号码", login.tap(R.id.mTvLogin))
        login.type(R.id.mEtPhone, phone)
        assertEquals("请输入密码", login.tap(R.id.mTvLogin))
        // This relies on a request showing a dialog; none has appeared, so the empty-field checks
        // stopped before any request.
        assertNull("no request went out", ShadowDialog.getLatestDialog())
        login.type(R.id.mEtPwd, "secret124")
        assertEquals("密码错误", login.tap(R.id.mTvLogin))
        // A wrong password leaves no user stored.
        assertFalse(UserHelper.isLogin())

        // The spaces around the password are typed on purpose: the login still succeeds, so the
        // screen trims the password before sending it.
        login.type(R.id.mEtPwd, " secret123 ")
        login.findViewById<TextView>(R.id.mTvLogin).performClick()
        // Success is awaited through isFinishing rather than tap because no toast is expected.
        waitUntil { login.isFinishing }
        assertEquals(phone, UserHelper.getUser().info.phone)
        assertOpens(MainActivity::class.java, next())
    }

    @Test
    fun aForgottenPasswordIsResetWithACodeOfType2() {
        val phone = registerUser("secret123")
        val screen = Robolectric.buildActivity(ForgetActivity::class.java).setup()
        val forget = screen.get()
        forget.type(R.id.mEtPhone, phone)
        forget.findViewById<TextView>(R.id.mTvSendCode).performClick()
        // The button is disabled during the countdown, as the register test shows; the code is
        // read only after that.
        waitUntil { !forget.findViewById<TextView>(R.id.mTvSendCode).isEnabled }
        // Type 2 is the reset code type, kept apart from the type 1 register code.
        forget.type(R.id.mEtCode, backend.store().lastSms(phone, 2))
        forget.type(R.id.mEtPwd, "newpass456")
        forget.type(R.id.mEtOldPwd, "newpass456")
        assertEquals("重置密码成功", forget.tap(R.id.mTvBtn))
        assertTrue(forget.isFinishing)
        screen.destroy()

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.mEtPhone, phone)
        login.type(R.id.mEtPwd, "secret123")
        // After the reset, the old password is refused.
        assertEquals("密码错误", login.tap(R.id.mTvLogin))
        login.type(R.id.mEtPwd, "newpass456")
        login.findViewById<TextView>(R.id.mTvLogin).performClick()
        waitUntil { UserHelper.isLogin() }
    }

    @Test
    fun anEndedSessionLogsOutAndOpensLoginAlsoFromObserversWithoutAContext() {
        // The token is replaced before MainActivity starts, so its first authorised request
        // carries a token the test expects to count as an ended session.
        UserHelper.login(loginNewUser().apply { token = "ended" })
        // The 我的 tab asks for the user's info with a context-less observer.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil {
            // Every pass drains all started intents, since other screens may be started before
            // LoginActivity; generateSequence stops at the first null.
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name }
        }
        assertFalse(UserHelper.isLogin())
    }

    @Test
    fun theStartIndexSelectsItsTabAndTheTabsSwitchFragments() {
        loginNewUser()
        // A plain activity is used only so that MainActivity.start records its intent with start
        // index 1; that intent then builds the real MainActivity.
        MainActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java, next()).setup()
        var main = controller.get()
        // shown gives the indices of mFragments that are not hidden, so a single visible fragment
        // gives a one-element list.
        fun shown() = main.mFragments.indices.filter { !main.mFragments[it].isHidden }
        assertEquals(1, main.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
        assertEquals(listOf(1), shown())
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        // Idling runs the fragment transaction posted by the tab switch.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(3), shown())
        // Recreated (a rotation): the restored five are reused and the tab picked last stays.
        main = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation, the fragments attached to flFragment must be exactly mFragments, so no
        // second set was added.
        assertEquals(main.mFragments, main.supportFragmentManager.fragments.filter { it.id == R.id.flFragment })
        assertEquals(3, main.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
        assertEquals(listOf(3), shown())

        val prefs = PreferencesManager.getInstance(app)
        // MainActivity fills the provinceBean preference asynchronously, so the test waits for it
        // before parsing.
        waitUntil { !prefs.get("provinceBean").isNullOrEmpty() }
        val provinces = JSON.parseArray(prefs.get("provinceBean"), JsonBean::class.java)
        assertEquals(5, provinces.size)
        // The list nests three levels: province, then its first district, then that district's
        // first district.
        assertEquals("北京市", provinces[0].fullname)
        assertEquals("东城区", provinces[0].district[0].district[0].fullname)
        // Parsed once: a later start reads the cache.
        assertNull(Robolectric.buildActivity(MainActivity::class.java).setup().get().thread)
    }

    @Test
    fun noTokenGoesOutWhileLoggedOut() {
        assertFalse(UserHelper.isLogin())
        // With no user stored, getInfo is answered 401.
        assertEquals(401, users.getInfo().blockingFirst().code)
    }
}
