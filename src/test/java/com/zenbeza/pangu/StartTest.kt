/*
 * Robolectric tests of the launch path. launch() grants or denies storage and camera, starts
 * SplashActivity from the package's launcher intent, advances the main looper two seconds and
 * returns the splash with what it started, if anything. The tests then check the target screen,
 * the main screen's tab titles and the signed-in user's name, or that a denied permission result
 * finishes the splash without starting anything.
 */
package com.zenbeza.pangu

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.widget.TextView
import com.zenbeza.pangu.ui.activity.LoginActivity
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app starts from its launcher: splash, then login or the main tabs. */
class StartTest : AppTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the launcher activity with storage and camera granted (or not) and returns what it starts. */
    private fun launch(grant: Boolean): Pair<SplashActivity, Intent?> {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Permissions are set before the activity is built, so they hold from its start.
        if (grant) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        // Taking the intent from the package manager checks that the manifest's launcher entry is
        // SplashActivity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Advancing the looper clock by two seconds runs tasks posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return splash to shadowOf(app).nextStartedActivity
    }

    @Test
    fun loggedOutStartOpensLogin() {
        val (splash, next) = launch(grant = true)
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loggedInStartOpensTheFiveTabsAndMyTabShowsTheUser() {
        val user = loginNewUser()
        val (_, next) = launch(grant = true)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // The main activity is built from the exact intent the splash started, extras included.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Each title is read from the title_txt view inside the tab's custom view.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.title_txt).text.toString() }
        assertEquals(listOf("预警", "订单", "数据", "客服", "我的"), titles)
        tabs.getTabAt(4)!!.select()
        val my = main.mFragments[4].view!!
        // The name may show only later, hence the wait for it to match the logged-in user.
        waitUntil { my.findViewById<TextView>(R.id.mTvName).text.toString() == user.info.name }
    }

    @Test
    fun denyingAPermissionExits() {
        val (splash, _) = launch(grant = false)
        val asked = shadowOf(splash).lastRequestedPermission
        // Answers the splash's own last request with PERMISSION_DENIED for each permission it
        // asked.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertNull(next)
    }
}
