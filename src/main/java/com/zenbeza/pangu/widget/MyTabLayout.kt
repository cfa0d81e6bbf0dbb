package com.zenbeza.pangu.widget

import android.content.Context
import android.support.design.widget.TabLayout
import android.util.AttributeSet

/**
 * The tab strip of the data pages, one tab per person.
 */
class MyTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
