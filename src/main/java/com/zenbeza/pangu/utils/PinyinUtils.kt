package com.zenbeza.pangu.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinUtils {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /** The upper-case first letter of each character's pinyin, e.g. "北京" gives "BJ"; other characters are kept (upper-cased). */
    fun getFirstSpell(text: String): String {
        val sb = StringBuilder()
        for (c in text) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)
            sb.append(if (pinyin != null && pinyin.isNotEmpty()) pinyin[0][0] else c.toUpperCase())
        }
        return sb.toString()
    }
}
