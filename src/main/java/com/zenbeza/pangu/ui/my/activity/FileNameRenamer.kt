package com.zenbeza.pangu.ui.my.activity

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import top.zibin.luban.OnRenameListener

object FileNameRenamer : OnRenameListener {
    override fun rename(filePath: String): String {
        try {
            // Keeps text from the file name's last dot onward; a name with no dot gives ".jpg".
            val substring = if (filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
                filePath.substring(filePath.lastIndexOf("."))
            } else {
                ".jpg"
            }
            // 生成 MD5
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(filePath.toByteArray(Charsets.UTF_8))
            // Signum 1 keeps the digest positive; base-32 text drops leading zeros, so length
            // varies.
            return BigInteger(1, messageDigest.digest()).toString(32) + substring
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when MD5 is unavailable.
        return ""
    }
}
