package com.zenbeza.pangu.ui.order.city.adapter

import android.support.v7.widget.GridLayoutManager

/** Title rows take the whole width, each city one column. */
class CitySpanSizeLookup(private val adapter: CityAdapter, private val manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = if (adapter.isTitle(position)) manager.spanCount else 1
}
