package com.zenbeza.pangu.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** A TextView without the font's extra top and bottom padding. */
class TextViewNoPad(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        includeFontPadding = false
    }
}
