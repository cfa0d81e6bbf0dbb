package com.zenbeza.pangu.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    fun isMobile(phone: String) = phone.matches(Regex("1[3-9]\\d{9}"))

    /** A resident ID card number: 15 digits, or 17 digits and a digit or X. */
    fun isCardNo(idCard: String) = idCard.matches(Regex("\\d{15}|\\d{17}[\\dXx]"))

    /** An amount in cents as yuan with two decimals, e.g. 9900.0 gives "99.00". */
    fun formatPrice(cents: Double): String = AmountUtil.divide(cents, 100.0, 2).toPlainString()

    fun formatPrice(cents: Int) = formatPrice(cents.toDouble())

    /** The date in the pattern, or "yyyy-MM-dd" when the pattern is null. */
    fun dateFormat(date: Date, pattern: String?): String =
            SimpleDateFormat(pattern ?: "yyyy-MM-dd", Locale.CHINA).format(date)
}
