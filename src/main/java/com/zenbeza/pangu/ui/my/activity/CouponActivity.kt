/*
 * Hosts three coupon lists in a tabbed pager, one CouponFragment per tab, each built with its own
 * numeric argument. initData fills the title list, adds the tabs, builds the fragments in the same
 * order and hands both lists to TabPagerAdapter before linking the tabs to the pager.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.zenbeza.pangu.R
import com.zenbeza.pangu.ui.adapter.TabPagerAdapter
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.my.fragment.CouponFragment
import kotlinx.android.synthetic.main.activity_coupon.*

class CouponActivity : BaseActivity() {
    companion object {
        fun start(mContext: Context) {
            mContext.startActivity(Intent(mContext, CouponActivity::class.java))
        }
    }

    // initData appends the titles here, so the list is filled once per activity instance before it
    // is passed to the adapter with the fragments.
    private val titles = mutableListOf<String>()

    override fun getContentLayout(): Int = R.layout.activity_coupon

    override fun initData() {
        setTitle("优惠券")
        titles.add("未使用")
        titles.add("已使用")
        titles.add("已过期")
        // Tab order must match the fragment list below, so index 0, 1 and 2 pair these titles with
        // CouponFragment arguments 1, 2 and 3.
        mTabLayout.addTab(mTabLayout.newTab().setText(titles[0]))
        mTabLayout.addTab(mTabLayout.newTab().setText(titles[1]))
        mTabLayout.addTab(mTabLayout.newTab().setText(titles[2]))
        val list = mutableListOf<Fragment>()
        list.add(CouponFragment.newInstance(1))
        list.add(CouponFragment.newInstance(2))
        list.add(CouponFragment.newInstance(3))
        val adapter = TabPagerAdapter(supportFragmentManager, list, titles)
        mViewPager.adapter = adapter
        // Linking to the pager makes TabLayout build its tabs from the adapter's page titles,
        // which is why the titles list also goes into the adapter.
        mTabLayout.setupWithViewPager(mViewPager)
    }
}
