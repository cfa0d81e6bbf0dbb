package com.zenbeza.pangu.ui.order.activity

import android.support.v7.widget.GridLayoutManager
import com.zenbeza.pangu.retrofit.model.entity.HotelEntity
import com.zenbeza.pangu.widget.SideBar

class LetterScrollListener(
    private val hotelList: List<HotelEntity>,
    private val manager: GridLayoutManager
) : SideBar.OnTouchingLetterChangedListener {
    /**
     * "定位" and "热门" map to fixed positions 0 and 1. Other letters are computed from the groups.
     */
    override fun onLetterSelected(letter: String?) {
        if (letter == "定位") {
            manager.scrollToPositionWithOffset(0, 0)
        } else if (letter == "热门") {
            manager.scrollToPositionWithOffset(1, 0)
        } else {
            val index = hotelList.indexOfFirst { it.initial == letter }
            // A letter with no matching group is ignored.
            if (index == -1) {
                return
            }
            // 每个分组前的城市数加上分组标题数
            var count = 0
            // Groups of 3 and 5 cities put the third group at 8 cities plus 2 titles, which is
            // position 10, plus 1 for the location header before the groups.
            for (i in 0 until index) {
                count += hotelList[i].list.size
            }
            if (count + index >= 0) {
                manager.scrollToPositionWithOffset(count + index + 1, 0)
            }
        }
    }

}
