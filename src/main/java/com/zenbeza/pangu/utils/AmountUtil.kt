package com.zenbeza.pangu.utils

import java.math.BigDecimal
import java.math.RoundingMode

object AmountUtil {

    /** value / divisor rounded half up to scale decimals, e.g. divide(1999.0, 100.0, 2) = 19.99. */
    fun divide(value: Double, divisor: Double, scale: Int): BigDecimal =
            BigDecimal(value.toString()).divide(BigDecimal(divisor.toString()), scale, RoundingMode.HALF_UP)
}
