/*
 * Mutable pair of an integer type and text content.
 */
package com.zenbeza.pangu.retrofit.model

data class Msg(var type: Int, var content: String)
