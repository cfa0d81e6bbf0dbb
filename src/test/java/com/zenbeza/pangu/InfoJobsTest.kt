/*
 * Drives the information screens through a real login and a backing server: news, member cards,
 * coupons and notices, plus the QR scan step the member-card screen depends on. Each test logs in
 * a fresh user first, seeds server data through the dev endpoints where it needs it, then moves
 * across screens by taking each next started activity. The scan helper stands in for the camera by
 * starting the scanner from the caller's pending request, decoding the given text and returning
 * the result to the caller. Network drops are simulated around single steps to check that lists
 * recover on the next resume or scroll.
 */
package com.zenbeza.pangu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ccx.ezxing.view.ScannerView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zenbeza.pangu.retrofit.api.NewsService
import com.zenbeza.pangu.retrofit.api.NoticeService
import com.zenbeza.pangu.ui.activity.CouponHintActivity
import com.zenbeza.pangu.ui.activity.NoticeActivity
import com.zenbeza.pangu.ui.activity.NoticeTypeActivity
import com.zenbeza.pangu.ui.activity.QrCodeActivity
import com.zenbeza.pangu.ui.my.activity.BenefitsActivity
import com.zenbeza.pangu.ui.my.activity.CouponActivity
import com.zenbeza.pangu.ui.my.activity.NewsActivity
import com.zenbeza.pangu.ui.my.activity.NewsDetailActivity
import com.zenbeza.pangu.ui.my.activity.VipActivity
import com.zenbeza.pangu.ui.my.fragment.CouponFragment
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the platform publishes to a user: news, member cards, coupons, notices; and the QR scan. */
class InfoJobsTest : MyJobsTest() {

    @Test
    fun newsIsPagedOpenedInTheWebViewMarkedReadAndShared() {
        loginNewUser()
        val list = fromMyTab<NewsActivity>(R.id.mTvNews)
        val rv = list.get().findViewById<SwipeMenuRecyclerView>(R.id.mRvList)
        // The first page holds 20 rows, and scrolling to the end loads the remaining 5, which
        // gives 25.
        waitUntil { list.get().adapter.list.size == 20 }
        scrollToEnd(rv)
        waitUntil { list.get().adapter.list.size == 25 }
        val first = list.get().adapter.list[0]
        // A news item that has never been opened shows the unread marker on its row.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.mViewUnread).visibility)

        row(rv, 0).performClick()
        val detail = next<NewsDetailActivity>().get()
        val web = detail.findViewById<WebView>(R.id.mWebView)
        // The detail screen builds its URL from the row's id, so a wrong id shows up here as a
        // different last-loaded URL.
        assertEquals("http://app.example/api/v1/news/detail?id=" + first.id, shadowOf(web).lastLoadedUrl)
        // Opening the detail marks the item read on the server, which the test checks by
        // re-fetching page 1.
        waitUntil { api(NewsService::class.java).list(1).blockingFirst().data[0].isRead == 1 }
        // The WebView's client keeps a followed link inside the same WebView instead of handing it
        // to a browser.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://app.example/other")
        assertEquals("http://app.example/other", shadowOf(web).lastLoadedUrl)

        detail.click(R.id.mFLRight)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.mTvWeixin).performClick()
        assertEquals(first.title, ShareAction.lastShared.title)
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastPlatform)
        // The share call itself fails in the test environment, so the screen shows its failure
        // toast after recording the title and platform.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aScannedCardIsActivatedListedAndShowsItsBenefits() {
        loginNewUser()
        val vip = fromMyTab<VipActivity>(R.id.mTvVip)
        val hint = vip.get().findViewById<TextView>(R.id.mTvHint)
        assertEquals("未激活会员卡，去激活", hint.text.toString())
        (hint.text as Spanned).getSpans(0, hint.length(), ClickableSpan::class.java)[0].onClick(hint)
        scan(vip.get(), "https://card.example/activate?card=PG1000001")
        waitToast("添加成功")
        val rv = vip.get().findViewById<RecyclerView>(R.id.mRvList)
        assertEquals("PG1000001", rowText(rv, 0, R.id.mTvVipNo))

        // The card is the user's now: a new visit lists it from the server.
        val again = start<VipActivity>(Intent(app, VipActivity::class.java)).get()
        val rv2 = again.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { rv2.adapter!!.itemCount == 1 }
        row(rv2, 0).performClick()
        val benefits = next<BenefitsActivity>().get()
        // The benefits screen shows the card type and number of the row that was clicked.
        assertEquals("大众卡", benefits.text(R.id.mTvTypeCn))
        assertEquals("PG1000001", benefits.text(R.id.mTvNumber))
    }

    @Test
    fun otherScannedTextOrAnUnknownCardIsRefused() {
        loginNewUser()
        val vip = start<VipActivity>(Intent(app, VipActivity::class.java)).get()
        val hint = vip.findViewById<TextView>(R.id.mTvHint)
        val link = (hint.text as Spanned).getSpans(0, hint.length(), ClickableSpan::class.java)[0]
        link.onClick(hint)
        scan(vip, "hello")
        // Text with no card parameter is rejected without a server call, so the toast can be
        // checked right away.
        assertEquals("无效二维码", ShadowToast.getTextOfLatestToast())
        link.onClick(hint)
        // Here the card parameter is present but the server does not know it, so the toast arrives
        // only after the request and needs waiting for.
        scan(vip, "card=NOPE")
        waitToast("会员卡不存在")
        assertEquals(0, vip.findViewById<RecyclerView>(R.id.mRvList).adapter!!.itemCount)
    }

    /** The scanner the caller started decodes the text (the camera's part) and answers the caller. */
    private fun scan(caller: Activity, text: String) {
        // The first part of the scan consumes the pending start, which must carry request code
        // 10000. The scanner must then finish with result code 10001 and pass the decoded text as
        // "text".
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(10000, started.requestCode)
        val qr = start<QrCodeActivity>(started.intent).get()
        qr.findViewById<ScannerView>(R.id.mScannerView).onDecoded(text)
        assertTrue(qr.isFinishing)
        assertEquals(10001, shadowOf(qr).resultCode)
        assertEquals(text, shadowOf(qr).resultIntent.getStringExtra("text"))
        // The result is handed back to the caller's onActivityResult with the scanner's own code
        // and intent.
        shadowOf(caller).receiveResult(started.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
    }

    @Test
    fun couponsShowInTheirTabsAndTheHintLeadsThere() {
        val phone = loginNewUser().info.phone
        // Three coupons are seeded: one that is current, one marked used through useAt, and one
        // whose date window ended in 2000. Each one belongs in a different tab.
        dev("/dev/coupon", "phone" to phone, "name" to "新人券", "amount" to 1000, "sill" to 0, "startAt" to "2020-01-01", "endAt" to "2099-12-31")
        dev("/dev/coupon", "phone" to phone, "name" to "已用券", "amount" to 500, "sill" to 0, "startAt" to "2020-01-01", "endAt" to "2099-12-31",
            "useAt" to "2024-05-01 10:00:00")
        dev("/dev/coupon", "phone" to phone, "name" to "过期券", "amount" to 800, "sill" to 10000, "startAt" to "1999-01-01", "endAt" to "2000-01-01")

        val hint = start<CouponHintActivity>(Intent(app, CouponHintActivity::class.java).putExtra("type", 1)).get()
        assertEquals("优惠券已到账，快去我的-优惠券查看一下吧", hint.text(R.id.mTvContent))
        hint.click(R.id.mTvContent)
        val coupons = next<CouponActivity>().get()
        // The hint screen finishes on its own after a delay, so the main looper is advanced 3
        // seconds before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(hint.isFinishing)

        // Moving to the third tab makes its fragment get created, so the loop can read every tab's
        // list.
        coupons.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
        val tabs = coupons.supportFragmentManager.fragments.filterIsInstance<CouponFragment>()
            .associateBy { it.arguments!!.getInt("type") }
        val names = listOf("新人券", "已用券", "过期券")
        for (type in 1..3) {
            val rv = tabs[type]!!.view!!.findViewById<RecyclerView>(R.id.mRvList)
            // The loop matches tab type 1, 2 and 3 to the used-up position in names, so type 2
            // expects the used coupon.
            waitUntil { rv.adapter!!.itemCount == 2 } // the coupon and the load-more footer
            assertEquals(names[type - 1], rowText(rv, 0, R.id.mTvName))
        }
    }

    @Test
    fun noticesArePagedByTypeAndReadInTheirDetail() {
        val phone = loginNewUser().info.phone
        // Seeding 21 notices of type 1 fills one 20-row page and leaves one row for page 2.
        for (i in 1..21) dev("/dev/notice", "phone" to phone, "typeId" to 1, "title" to "通知$i", "content" to "内容$i")
        // The first load fails on a network drop and hides the list; the next resume shows it.
        val types = offline { start<NoticeTypeActivity>(Intent(app, NoticeTypeActivity::class.java)) }.pause().resume().get()
        val typeList = types.findViewById<RecyclerView>(R.id.mRvList)
        waitUntil { types.adapter.list.size == 4 }
        assertEquals(View.VISIBLE, types.findViewById<View>(R.id.mRefreshLayout).visibility)
        assertEquals("系统消息", types.adapter.list[0].name)
        row(typeList, 0).performClick()

        val notices = next<NoticeActivity>().get()
        assertEquals("系统消息", notices.text(R.id.mTvTitle))
        val rv = notices.findViewById<SwipeMenuRecyclerView>(R.id.mRvList)
        // The first page gives 20 rows plus the footer, which makes 21. After page 2 loads, the
        // count becomes 22.
        waitUntil { rv.adapter!!.itemCount == 21 } // 20 and the footer
        // Page 2 fails on a network drop; the next scroll asks for it again.
        offline { scrollToEnd(rv) }
        scrollToEnd(rv)
        waitUntil { rv.adapter!!.itemCount == 22 }
        row(rv, 0).performClick()

        val detail = next<Activity>().get()
        // Row 0 is the newest notice, so its detail shows the 21st one.
        waitUntil { detail.text(R.id.mTvTitle) == "通知21" }
        assertEquals("内容21", detail.text(R.id.mTvContent))
        val id = api(NoticeService::class.java).list(1, 1).blockingFirst().data[0].id
        // Opening the detail marks the notice read on the server, which is checked by id through
        // NoticeService.
        waitUntil { api(NoticeService::class.java).info(id).blockingFirst().data.isRead == 1 }
    }
}
