package com.zenbeza.pangu.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates on screen are shown as "yyyy年MM月dd日" (months as "yyyy年MM月"); toyyyyMMdd and toyyyyMM
 * turn those texts into the "yyyy-MM-dd" / "yyyy-MM" forms the server takes.
 */
object DateUtils {
    private const val DAY = "yyyy年MM月dd日"
    private const val MONTH = "yyyy年MM月"

    private fun format(date: Date, pattern: String) = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    private fun parse(text: String, pattern: String): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!
        return calendar
    }

    private fun shift(text: String, pattern: String, field: Int, amount: Int): String {
        val calendar = parse(text, pattern)
        calendar.add(field, amount)
        return format(calendar.time, pattern)
    }

    fun getToday(): String = format(Date(), DAY)

    fun getToMonth(): String = format(Date(), MONTH)

    fun getDayBefore(day: String, days: Int = 1) = shift(day, DAY, Calendar.DAY_OF_MONTH, -days)

    fun getDayAfter(day: String, days: Int = 1) = shift(day, DAY, Calendar.DAY_OF_MONTH, days)

    fun getMonthBefore(month: String) = shift(month, MONTH, Calendar.MONTH, -1)

    fun getMonthAfter(month: String) = shift(month, MONTH, Calendar.MONTH, 1)

    /** Monday of the current week. */
    fun getBeginDayOfWeek(): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        return format(calendar.time, DAY)
    }

    /** Sunday of the current week. */
    fun getEndDayOfWeek() = getDayAfter(getBeginDayOfWeek(), 6)

    fun toyyyyMMdd(day: String): String = format(parse(day, DAY).time, "yyyy-MM-dd")

    fun toyyyyMM(month: String): String = format(parse(month, MONTH).time, "yyyy-MM")

    /** Whole days from today to the date of a "yyyy-MM-dd[ HH:mm:ss]" time; negative once past. */
    fun getDayOffset(time: String): Int {
        val day = parse(time.trim().split(" ")[0], "yyyy-MM-dd").timeInMillis
        val today = parse(format(Date(), "yyyy-MM-dd"), "yyyy-MM-dd").timeInMillis
        return Math.round((day - today) / 86400000.0).toInt()
    }
}
