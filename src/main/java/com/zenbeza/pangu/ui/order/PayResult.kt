package com.zenbeza.pangu.ui.order

/**
 * The result map of Alipay's PayTask.payV2: resultStatus "9000" means paid.
 */
class PayResult(private val rawResult: Map<String, String>?) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    init {
        parseResult()
    }

    /** Reads resultStatus, result and memo from the map. */
    fun parseResult() {
        resultStatus = rawResult?.get("resultStatus")
        result = rawResult?.get("result")
        memo = rawResult?.get("memo")
    }

    fun resultStatus(): String? = resultStatus
}
