/*
 * Backs a ViewPager with a list of fragments and their titles through FragmentPagerAdapter, which
 * keeps the fragment of each visited page in the FragmentManager.
 */
package com.zenbeza.pangu.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of a ViewPager with their tab titles, index for index.
 */
class TabPagerAdapter(
    fm: FragmentManager,
    private val fragments: MutableList<Fragment>,
    private val titles: MutableList<String>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * The page count comes from fragments, so titles must be at least as long, or this throws
     * IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
