/*
 * Exercises CustomerFragment, tab 3 of MainActivity, through its conversation list, whose first
 * row is a header with linked questions and service entries. openTab logs a new user in, selects
 * the tab, stores the fragment in tab and waits until the list has rows. rows lays the
 * RecyclerView out so every position has a view, and texts reads the messages after the header.
 * Header links are tapped by finding the ClickableSpan whose covered text contains a given string
 * and calling its onClick.
 */
package com.zenbeza.pangu

import android.content.Intent
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.meiqia.meiqiasdk.activity.MQConversationActivity
import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.api.ProblemService
import com.zenbeza.pangu.retrofit.model.Msg
import com.zenbeza.pangu.ui.activity.CustomizedMQConversationActivity
import com.zenbeza.pangu.ui.activity.MainActivity
import com.zenbeza.pangu.ui.customer.CustomerActivity
import com.zenbeza.pangu.ui.customer.ProblemTopComparator
import com.zenbeza.pangu.ui.fragment.CustomerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The 客服 tab: common questions, own messages, a human agent and the hotline. */
class CustomerServiceJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by openTab, so rows, texts and the adapter checks can only run after it.
     */
    private lateinit var tab: CustomerFragment

    /** Logs in, opens MainActivity on tab 3 and waits for the questions header; returns its text view. */
    private fun openTab(): TextView {
        loginNewUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        tab = main.mFragments[3] as CustomerFragment
        waitUntil { rows().isNotEmpty() }
        return rows()[0].findViewById(R.id.mTvContent)
    }

    /** The laid-out rows of the conversation list (the header first). */
    private fun rows(): List<View> = rows(tab.view!!.findViewById<RecyclerView>(R.id.mRvList))

    /**
     * drop(1) skips the header row, leaving only the messages.
     */
    private fun texts() = rows().drop(1).map { it.findViewById<TextView>(R.id.mTvContent).text.toString() }

    /** Taps the link of the header that covers [text]. */
    private fun tap(header: TextView, text: String) {
        val s = header.text as Spanned
        // first() fails the test when no link covers the given text.
        s.getSpans(0, s.length, ClickableSpan::class.java)
            .first { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).contains(text) }.onClick(header)
    }

    @Test
    fun commonQuestionsAreNumberedByTheComparatorAndATapShowsTheAnswer() {
        val header = openTab()
        // The questions are fetched directly so the expected order can be computed here with the
        // same comparator.
        val served = RetrofitFactory.getInstence().create(ProblemService::class.java).top().blockingFirst().data
        val sorted = served.sortedWith(ProblemTopComparator())
        // If the served list were already in comparator order, the numbering check below could not
        // show that the comparator was applied.
        assertNotEquals(served.map { it.title }, sorted.map { it.title })
        val numbered = header.text.lines().filter { Regex("^\\d+\\..*").matches(it) }
        assertEquals(sorted.mapIndexed { i, p -> "${i + 1}.${p.title}" }, numbered)

        tap(header, "2." + sorted[1].title)
        // A tapped question adds two messages in order: the title as type 2, then the answer as
        // type 1.
        assertEquals(listOf(Msg(2, sorted[1].title), Msg(1, sorted[1].content)), tab.adapter.listDate)
        assertEquals(listOf(sorted[1].title, sorted[1].content), texts())
    }

    @Test
    fun typedTextShowsAsOwnMessageAndBlankSendsNothing() {
        openTab()
        val input = tab.view!!.findViewById<EditText>(R.id.mEtSearch)
        input.setText("  我的手表连不上  ")
        // IME_ACTION_SEND stands in for the keyboard's send key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(listOf(Msg(2, "我的手表连不上")), tab.adapter.listDate)
        assertEquals(listOf("我的手表连不上"), texts())
        // The text is trimmed before it is added, and the input is cleared afterwards.
        assertEquals("", input.text.toString())

        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(1, tab.adapter.listDate.size)
        // A blank entry adds nothing and leaves the input as typed.
        assertEquals("   ", input.text.toString())
    }

    @Test
    fun humanAgentOpensTheChatScreenWithTheUsersId() {
        val header = openTab()
        tap(header, "转人工客服")
        val next = shadowOf(app).nextStartedActivity
        assertEquals(CustomizedMQConversationActivity::class.java.name, next.component!!.className)
        val userId = UserHelper.getUserId().toString()
        // CUSTOMIZED_ID carries the user's id as a string.
        assertEquals(userId, next.getStringExtra(MQConversationActivity.CUSTOMIZED_ID))
    }

    @Test
    fun hotlineHandsTheNumberToTheDialer() {
        tap(openTab(), "400-000-0000")
        val next = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, next.action)
        // The hotline link hands a tel: URI to the dialer without placing the call.
        assertEquals(Uri.parse("tel:400-000-0000"), next.data)
    }

    @Test
    fun olderCustomerScreenShowsItsTitle() {
        val screen = Robolectric.buildActivity(CustomerActivity::class.java).setup().get()
        assertEquals("客服", screen.findViewById<TextView>(R.id.mTxtTitle).text.toString())
    }
}
