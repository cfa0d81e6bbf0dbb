package com.zenbeza.pangu.ui.customer

import com.zenbeza.pangu.retrofit.model.Msg

/**
 * The chat list of CustomerActivity: the rows of CustomerAdapter, with the list named messages.
 */
class ChatAdapter(val messages: MutableList<Msg>) : CustomerAdapter(messages)
