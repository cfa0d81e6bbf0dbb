package com.zenbeza.pangu

import com.zenbeza.pangu.Helper.UserHelper
import com.zenbeza.pangu.retrofit.JSON.JSONLogin
import com.zenbeza.pangu.retrofit.JSON.JSONRegister
import com.zenbeza.pangu.utils.AESUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The account calls of the network layer against the backend replacement. */
class AccountApiTest : AppTest() {
    private fun login(phone: String, password: String) =
        users.login(JSONLogin().apply { this.phone = phone; this.password = AESUtil.Encrypt(password); pushId = ""; deviceName = "" }).blockingFirst()

    @Test
    fun registeredUserLogsInAndLaterRequestsCarryTheToken() {
        val phone = registerUser("secret123")
        val answer = login(phone, "secret123")
        assertEquals(200, answer.code)
        UserHelper.login(answer.data)
        assertTrue(UserHelper.isLogin())
        assertEquals(answer.data.token, UserHelper.getToken())
        assertEquals(phone, users.getInfo().blockingFirst().data.phone)
    }

    @Test
    fun wrongPasswordIsRefusedWithItsMessage() {
        val phone = registerUser("secret123")
        val answer = login(phone, "secret124")
        assertEquals(500, answer.code)
        assertEquals("密码错误", answer.msg)
    }

    @Test
    fun noTokenGoesOutWhileLoggedOut() {
        assertFalse(UserHelper.isLogin())
        val answer = users.getInfo().blockingFirst()
        assertEquals(401, answer.code)
    }

    @Test
    fun aCodeIsUsedUpAndAWrongOneRefused() {
        val phone = newPhone()
        users.sendCode(phone, 1).blockingFirst()
        val body = JSONRegister().apply { this.phone = phone; password = "secret123"; verCode = "000000x" }
        assertEquals("验证码错误", users.register(body).blockingFirst().msg)
        body.verCode = backend.store().lastSms(phone, 1)
        assertEquals(200, users.register(body).blockingFirst().code)
        assertEquals("该手机号已注册", users.sendCode(phone, 1).blockingFirst().msg)
    }
}
