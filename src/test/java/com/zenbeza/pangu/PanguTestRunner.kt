package com.zenbeza.pangu

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric with the backend replacement: one server per test JVM, started before the app reads
 * HttpConfig.BASE_URL, and shared across sandboxes (TestBackend is loaded outside them).
 */
class PanguTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        TestBackend.server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass(TestBackend::class.java)
            .doNotAcquirePackage("com.zenbeza.pangu.backend")
            // Umeng's and WeChat's classes carry no stack map frames; instrumenting rewrites them with frames.
            .addInstrumentedPackage("com.umeng")
            .addInstrumentedPackage("com.tencent.mm.opensdk")
            .build()
}
