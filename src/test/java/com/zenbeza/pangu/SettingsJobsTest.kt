/*
 * Robolectric tests that drive the settings-side activities through their real views, then check
 * the outcome at the backend, in shared preferences or in the intents the app starts. Tests build
 * screens with open(), act on view ids, and read started screens from the application shadow's
 * queue, which opens() and nextStarted() take one intent at a time. Tests that publish a release
 * put versionCode 1 back in a finally block, so later tests see no newer version.
 */
package com.zenbeza.pangu

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.zenbeza.pangu.retrofit.JSON.JSONLogin
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.activity.WebViewActivity
import com.zenbeza.pangu.ui.download.VersionDialogActivity
import com.zenbeza.pangu.ui.my.activity.FeedbackActivity
import com.zenbeza.pangu.ui.my.activity.SettingActivity
import com.zenbeza.pangu.ui.my.activity.UpdatePwdActivity
import com.zenbeza.pangu.ui.my.activity.VibrateSwitchActivity
import com.zenbeza.pangu.ui.my.activity.WarningSwitchActivity
import com.zenbeza.pangu.ui.service.VersionService
import com.zenbeza.pangu.utils.AESUtil
import com.zenbeza.pangu.utils.PreferencesManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** The 我的 tab's header and the screens behind it: settings, warning switches, password, feedback, app update. */
class SettingsJobsTest : AppTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the activity through Robolectric's setup (create, start, post-create, resume, visible)
     * and returns it; a null intent lets Robolectric build a default one for the class.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps the view and returns the screen it starts. */
    private fun Activity.opens(id: Int, cls: Class<*>): Intent {
        findViewById<android.view.View>(id).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next start; a click that starts nothing makes this throw.
        return shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    }

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // Keeps the first started intent as soon as one appears, since a screen may start it only
        // after background work; a null keeps the condition false.
        waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aNewAvatarUploadsAndShowsInTheMyTab() {
        loginNewUser()
        // Extra index 4 is passed, and the view comes from mFragments[4], the fifth tab's
        // fragment.
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("index", 4))
        val avatar = main.mFragments[4].view!!.findViewById<ImageView>(R.id.mIvAvatar)
        avatar.performClick()
        assertEquals(AlbumActivity::class.java.name, nextStarted().component!!.className)
        // An 8×8 RGB PNG encoded in memory gives exact bytes to compare with what the server
        // serves later.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val file = File(app.cacheDir, "me.png").apply { writeBytes(png) }
        // The user picks the image in the album's screen.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = file.path }))
        // Waiting for a RoundedBitmapDrawable gives the upload and the reload time to finish
        // before the backend is asked.
        waitUntil { avatar.drawable is RoundedBitmapDrawable }
        val url = users.getInfo().blockingFirst().data.avatar
        // The avatar URL in the fresh user info must serve exactly the bytes written above.
        assertArrayEquals(png, URL(url).readBytes())
    }

    @Test
    fun settingsShowTheVersionAndOpenTheirPages() {
        val setting = open(SettingActivity::class.java)
        assertEquals("1.0.0", setting.findViewById<TextView>(R.id.mTvVersion).text.toString())
        assertEquals("http://service.example/api/v1/company/usage",
            setting.opens(R.id.mTvUsage, WebViewActivity::class.java).getStringExtra("url"))
        assertEquals("http://service.example/api/v1/company/about",
            setting.opens(R.id.mTvAbout, WebViewActivity::class.java).getStringExtra("url"))
        setting.opens(R.id.mTvFeedback, FeedbackActivity::class.java)
        setting.opens(R.id.mTvWarningSwitch, WarningSwitchActivity::class.java)
    }

    @Test
    fun warningSwitchesAreStoredWhereTheWarningTabReadsThem() {
        val prefs = PreferencesManager.getInstance(app)
        val colors = listOf("Red", "Orange", "Yellow", "Blue")
        // Each pass pairs a row of the warning switch screen with the preference prefix its
        // switches write.
        for ((row, key) in listOf(R.id.mTvVibrate to "vibrate", R.id.mTvRingtone to "ringtone")) {
            // The intent started from the row is kept, so both openings below get that row's
            // extras.
            val start = open(WarningSwitchActivity::class.java).opens(row, VibrateSwitchActivity::class.java)
            val switches = open(VibrateSwitchActivity::class.java, start)
            val boxes = listOf(R.id.mCbRed, R.id.mCbOrange, R.id.mCbYellow, R.id.mCbBlue).map { switches.findViewById<CheckBox>(it) }
            // The title follows the row: 震动提醒 for vibrate, 音效提醒 for ringtone.
            assertEquals(if (key == "vibrate") "震动提醒" else "音效提醒", switches.title.toString())
            boxes[0].performClick()
            boxes[3].performClick()
            // Idling the main looper runs posted work, so the clicks reach the preferences before
            // they are read.
            shadowOf(Looper.getMainLooper()).idle()
            // Keys are prefix plus colour, e.g. vibrateRed; the clicked Red and Blue read 1, while
            // Orange and Yellow were never written and give the default -1.
            assertEquals(listOf(1, -1, -1, 1), colors.map { prefs.get(key + it, -1) })
            // A fresh screen on the same intent must show the stored choices checked.
            val again = open(VibrateSwitchActivity::class.java, start)
            assertEquals(listOf(true, false, false, true),
                listOf(R.id.mCbRed, R.id.mCbOrange, R.id.mCbYellow, R.id.mCbBlue).map { again.findViewById<CheckBox>(it).isChecked })
        }
        // A type extra of "Ringtone" alone makes the first label read 红色预警声音.
        assertEquals("红色预警声音", open(VibrateSwitchActivity::class.java, Intent(app, VibrateSwitchActivity::class.java)
            .putExtra("type", "Ringtone")).findViewById<TextView>(R.id.mTv1).text.toString())
    }

    @Test
    fun changingThePasswordChecksItsFieldsThenTheReplacementChangesIt() {
        val phone = loginNewUser().info.phone
        val screen = open(UpdatePwdActivity::class.java)
        // The returned texts show the checks in order: a missing old password, then a confirmation
        // (newpass457) that differs from the new one, then a wrong old password, and success only
        // with secret123.
        assertEquals("请输入原密码", screen.tap(R.id.mFLRight))
        screen.type(R.id.mEtOldPwd, "secret000")
        screen.type(R.id.mEtNewPwd, "newpass456")
        screen.type(R.id.mEtPwd, "newpass457")
        assertEquals("二次新密码不一致", screen.tap(R.id.mFLRight))
        screen.type(R.id.mEtPwd, "newpass456")
        assertEquals("原密码错误", screen.tap(R.id.mFLRight))
        screen.type(R.id.mEtOldPwd, "secret123")
        assertEquals("密码修改成功", screen.tap(R.id.mFLRight))
        assertTrue(screen.isFinishing)
        // Logging in again with the new password, encrypted by AESUtil, must give code 200, so the
        // backend holds the change.
        val login = JSONLogin().apply { this.phone = phone; password = AESUtil.Encrypt("newpass456"); pushId = ""; deviceName = "" }
        assertEquals(200, users.login(login).blockingFirst().code)
    }

    @Test
    fun feedbackReachesTheReplacement() {
        val user = loginNewUser()
        val feedback = open(FeedbackActivity::class.java)
        // Content of spaces only is refused as empty.
        feedback.type(R.id.mEtContent, "   ")
        assertEquals("请填写反馈内容", feedback.tap(R.id.mTvBtn))
        feedback.type(R.id.mEtContent, " The chart loads slowly ")
        // Surrounding spaces are accepted; the stored row below shows them trimmed.
        assertEquals("反馈成功", feedback.tap(R.id.mTvBtn))
        assertTrue(feedback.isFinishing)
        // The replacement's rows are of its own class loader: read them as JSON text.
        val rows = backend.store().javaClass.getMethod("rows", String::class.java).invoke(backend.store(), "faq") as List<*>
        // The last row of this user is taken, so rows left by other tests do not interfere.
        val row = rows.map { JSON.parseObject(it.toString()) }.last { it.getIntValue("userId") == user.info.id }
        assertEquals("The chart loads slowly", row.getString("content"))
    }

    /** Publishes a release at the replacement, runs the version check and returns the prompt, if any. */
    private fun checkForUpdate(versionCode: Int, isForce: Int): Intent? {
        // Publishes the release with the given versionCode and isForce through dev.
        dev("/dev/version", "versionCode" to versionCode, "isForce" to isForce)
        Robolectric.buildService(VersionService::class.java).create()
        // For a versionCode above 1 a prompt must be started, and its intent is returned.
        if (versionCode > 1) return nextStarted().also { assertEquals(VersionDialogActivity::class.java.name, it.component!!.className) }
        // Otherwise the main looper is idled 100 times with 10 ms pauses, about a second, so a
        // late start still lands in the queue; null means nothing was started.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        try {
            // versionCode 2 with isForce 0 gives an optional prompt, opened from its own intent.
            val prompt = open(VersionDialogActivity::class.java, checkForUpdate(2, 0))
            // WRITE_EXTERNAL_STORAGE is granted before the tap that starts the download.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            prompt.findViewById<TextView>(R.id.mTxtSubmit).performClick()
            val install = nextStarted()
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("com.zenbeza.pangu.fileprovider", install.data!!.authority)
            // The file is named by the URI's last segment in the app's external files folder and
            // must match the backend's pangu-2.apk byte for byte.
            val apk = File(app.getExternalFilesDir(null), install.data!!.lastPathSegment!!).readBytes()
            assertArrayEquals(backend.store().file("pangu-2.apk"), apk)
        } finally {
            // Runs even when an assertion fails, so later tests see no newer release.
            checkForUpdate(1, 0)
        }
    }

    @Test
    fun cancelClosesThePromptUnlessTheUpdateIsForcedAndNoOlderVersionIsOffered() {
        try {
            // With force 0 cancel closes the prompt; with force 1 it stays open.
            for (force in 0..1) {
                val prompt = open(VersionDialogActivity::class.java, checkForUpdate(2, force))
                prompt.findViewById<TextView>(R.id.mTxtCancel).performClick()
                assertEquals(force == 0, prompt.isFinishing)
            }
        } finally {
            // With versionCode 1 published, the check must start nothing.
            assertNull(checkForUpdate(1, 0))
        }
    }
}
