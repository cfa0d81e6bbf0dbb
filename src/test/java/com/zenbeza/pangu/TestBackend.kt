package com.zenbeza.pangu

import com.zenbeza.pangu.backend.BackendServer

/** The backend replacement the app under test talks to (pangu.baseUrl points at it). */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("pangu.baseUrl", it.url()) }
    }
}
